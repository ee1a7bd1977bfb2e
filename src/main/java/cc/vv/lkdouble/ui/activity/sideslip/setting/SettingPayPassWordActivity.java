/*
 * Shows the payment-password settings: a row that opens ResetDigitPassWordActivity and a
 * fingerprint switch, which initView hides. Turning the switch on builds a dialog and checks for
 * hardware, a secure lock screen and enrolled fingerprints. It then starts a scan through
 * FingerprintManagerCompat. FingerprintCallback posts each scan result to mHandler, and
 * dataUpdating updates the shared dialog views, the touchIdOpen flag and the TOUCH_ID_IS_OPEN
 * preference. The dialog view fields are looked up only in showDialog, so that method must run
 * after the dialog is built and before those views are touched.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.listener.OpenStateListener;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.utils.CountdownTimer;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/** 支付密码设置
 */
@LKContentView(R.layout.activity_pay_password)
public class SettingPayPassWordActivity extends WhiteSBBaseActivity implements OpenStateListener{
	/**
	 * Message codes that FingerprintCallback posts to the handler; dataUpdating switches on them.
	 */
	public static final int MSG_AUTH_ERROR = 1002;
	public static final int MSG_AUTH_FAILED = 1001;
	public static final int MSG_AUTH_HELP = 1003;
	public static final int MSG_AUTH_SUCCESS = 1000;
	@LKViewInject(R.id.iov_digit_password)
	private IMSetOptionView digitPasswordOption;
	@LKViewInject(R.id.iov_open_touch)
	private IMSetOptionView touchOption;
	@LKViewInject(R.id.tv_describeTitle)
	private TextView describeTitleView;
	@LKViewInject(R.id.tv_prompt)
	private TextView promptView;
	/**
	 * Created in startListening when null and dropped in cancelAuthentication, because a cancelled
	 * signal stays cancelled and cannot start a new scan.
	 */
	private CancellationSignal cancellationSignal;
	/**
	 * Not assigned anywhere in this class, so authenticate receives null for it.
	 */
	private FingerprintManagerCompat.CryptoObject cryptoObject;
	private FingerprintManagerCompat fingerprintManager;
	/**
	 * Given mHandler and 500 in initView and started when the user confirms an authentication
	 * error; dataUpdating treats messages with what 500 as a remaining-time count.
	 */
	private CountdownTimer fingerprintHelper;
	private FingerprintCallback authCallback;
	private Dialog dialog;
	/**
	 * Static reference set in initView to the most recently initialised instance.
	 */
	public static SettingPayPassWordActivity instances;
	/**
	 * Written to the TOUCH_ID_IS_OPEN preference on every change and read back from it in
	 * initView.
	 */
	private boolean touchIdOpen = false;
	

	@LKEvent({R.id.ll_back,R.id.iov_digit_password})
	private void onViewClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_back:
			finish();
			break;
			
		case R.id.iov_digit_password:
			Intent digitIntent = new Intent(this, ResetDigitPassWordActivity.class);
			startActivity(digitIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void getData(Message msg) {
		super.getData(msg);
	}
	
	@Override
	protected void dataUpdating(Message msg) {
		// Runs for messages on mHandler, which receives both the fingerprint callbacks and the
		// countdown messages.
		switch (msg.what) {
		case MSG_AUTH_SUCCESS:
			// dialog stays null until isOpen turns the switch on, hence the null check.
			if (dialog!=null) {
				dialog.cancel();
			}
			LKToastUtil.showToastShort(this, getResources().getString(R.string.string_finger_print_check_success));
			touchIdOpen = true;
			LKPrefUtils.putBoolean("TOUCH_ID_IS_OPEN", touchIdOpen);
			// Success redraws the option with index 1, the same index isOpen handles, now marked
			// open.
			touchOption.setOption(getResources().getString(R.string.string_open_touch_id), 1, this,touchIdOpen);
			byte[] result = (byte[]) msg.obj;
			break;
			
		// Each rejected finger reopens the dialog with a retry text and only the cancel button;
		// the stored flag falls back to false.
		case MSG_AUTH_FAILED:
			LKLogUtils.e("---------failed");
			showDialog();
			String string = getResources().getString(R.string.string_finger_print_check_repeat);
			contentView.setText(string);
			iconView.setVisibility(View.GONE);
			confirmView.setVisibility(View.GONE);
			dividerView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			setCancelListener();
			touchIdOpen = false;
			LKPrefUtils.putBoolean("TOUCH_ID_IS_OPEN", touchIdOpen);
			break;
		case MSG_AUTH_ERROR:
			LKLogUtils.e("---------error");
			logAuthError(msg.arg1);
			String string1 = getResources().getString(R.string.string_finger_print_check_failed);
			String string2 = getResources().getString(R.string.string_finger_print_check_wait);
			// This branch does not call showDialog, so it relies on the dialog views looked up by
			// an earlier startListening.
			contentView.setText(string2);
			titleView.setText(string1);
			iconView.setVisibility(View.GONE);
			confirmView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);

			confirmView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming starts the countdown, stops the scan and blocks the option until
					// a negative count re-enables it.
					dialog.cancel();
					fingerprintHelper.startCountdown();
					cancelAuthentication();
					touchOption.setOptionClickable(false);
				}
			});

			touchIdOpen = false;
			LKPrefUtils.putBoolean("TOUCH_ID_IS_OPEN", touchIdOpen);
			break;
		case MSG_AUTH_HELP:
			// Help events are only logged, but they still clear the flag and the stored
			// preference.
			logAcquiredInfo(msg.arg1);
			touchIdOpen = false;
			LKPrefUtils.putBoolean("TOUCH_ID_IS_OPEN", touchIdOpen);
			break;
		case 500:
			// arg1 is the remaining count. For example, 3 shows the prompt as "3" followed by the
			// resource text and makes the option unclickable. Any negative value hides the prompt
			// and makes it clickable again.
			int finishTime = msg.arg1;
			if (finishTime>=0) {
				touchOption.setClickable(false);
				promptView.setVisibility(View.VISIBLE);
				promptView.setText(finishTime+getResources().getString(R.string.string_finger_print_check_go_on));
			}else {
				touchOption.setClickable(true);
				promptView.setVisibility(View.GONE);
				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void requestFail(Message msg) {
		super.requestFail(msg);
	}
	/**
	 * Codes 0, 6 and anything outside 0 to 7 log nothing; each other code logs a fixed message
	 * that starts with that code.
	 */
	private void logAuthError(int errorCode) {
		switch (errorCode) {
		case 0:
			break;
		case 1:
			LKLogUtils.e("1---------------\u786c\u4ef6\u4e0d\u53ef\u7528\u3002\u7a0d\u540e\u518d\u8bd5");
			break;
		case 2:
			LKLogUtils.e("2---------------\u65e0\u6cd5\u5904\u7406\u5f53\u524d\u7684\u56fe\u50cf");
			break;
		case 3:
			LKLogUtils.e("3---------------\u64cd\u4f5c\u8d85\u65f6");
			break;
		case 4:
			LKLogUtils.e("4---------------\u8fd4\u56de\u9519\u8bef\u72b6\u6001\u767b\u8bb0\u7b49\u64cd\u4f5c");
			break;
		case 5:
			LKLogUtils.e("5---------------\u64cd\u4f5c\u88ab\u53d6\u6d88\u4e86,\u56e0\u4e3a\u6307\u7eb9\u4f20\u611f\u5668\u4e0d\u53ef\u7528");
			break;
		case 6:
			break;
		case 7:
			LKLogUtils.e("7---------------\u64cd\u4f5c\u88ab\u53d6\u6d88\u4e86\u56e0\u4e3aAPI\u9501\u5b9a\u662f\u56e0\u4e3a\u592a\u591a\u7684\u5c1d\u8bd5");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 指纹采集提示日志
	 */
	private void logAcquiredInfo(int index) {
		// Logs a fixed message for indexes 0 to 5 and ignores any other value.
		switch (index) {
		case 0:
			LKLogUtils.e("0++++++++++++++\u56fe\u50cf\u83b7\u5f97\u826f\u597d");
			break;
		case 1:
			LKLogUtils.e("1++++++++++++++\u53ea\u6709\u90e8\u5206\u6307\u7eb9\u56fe\u50cf\u68c0\u6d4b");
			break;
		case 2:
			LKLogUtils.e("2++++++++++++++\u68c0\u6d4b\u5230\u76ae\u80a4\u80ae\u810f");
			break;
			case 3:
			LKLogUtils.e("3++++++++++++++\u68c0\u6d4b\u5230\u4f20\u611f\u5668\u4e0a\u7684\u7070\u5c18");
			break;
		case 4:
			LKLogUtils.e("4++++++++++++++\u6307\u7eb9\u56fe\u50cf\u4e0d\u5b8c\u6574\u662f\u7531\u4e8e\u8fd0\u52a8\u592a\u6162");
			break;
		case 5:
			LKLogUtils.e("5++++++++++++++\u6307\u7eb9\u56fe\u50cf\u4e0d\u5b8c\u6574\u662f\u7531\u4e8e\u5feb\u901f\u8fd0\u52a8");
			break;

		default:
			break;
		}
	}

	/**
	 * Turns each system callback into a handler message so the UI work happens in dataUpdating.
	 * Error and help codes travel in arg1, and no result object is attached.
	 */
	class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {
		private Handler handler;
		public FingerprintCallback(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onAuthenticationFailed() {
			super.onAuthenticationFailed();
			handler.obtainMessage(MSG_AUTH_FAILED).sendToTarget();
		}

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			super.onAuthenticationError(errMsgId, errString);
			handler.obtainMessage(MSG_AUTH_ERROR, errMsgId, 0).sendToTarget();
		}

		@Override
		public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
			
			super.onAuthenticationSucceeded(result);
			handler.obtainMessage(MSG_AUTH_SUCCESS).sendToTarget();
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			super.onAuthenticationHelp(helpMsgId, helpString);
			handler.obtainMessage(MSG_AUTH_HELP, helpMsgId, 0).sendToTarget();
		}
	}
	/**
	 * 开启采集面板 
	 */
	private void startListening(){
		 String string = getResources().getString(R.string.string_check_finger_print);
		 showDialog();
		 titleView.setVisibility(View.GONE);
		 contentView.setText(string);
		 iconView.setVisibility(View.VISIBLE);
		 cancelView.setVisibility(View.VISIBLE);
		 dividerView.setVisibility(View.GONE);
		 confirmView.setVisibility(View.GONE);
		 setCancelListener();
		// A fresh signal is needed once cancelAuthentication has cleared the previous one.
		if (cancellationSignal==null) {
			cancellationSignal = new CancellationSignal();
		}
		// Passes flags 0 and a null handler; results come back only through authCallback.
		fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, authCallback, null);
	}

	/** 未录入指纹的对话框
	 * void 
	 */
	private void showNoFingerprintPrompt(){
		showDialog();
		String string3 = getResources().getString(R.string.string_no_finger_print_title);
		String string4 = getResources().getString(R.string.string_no_finger_print);
		titleView.setText(string3);
		contentView.setText(string4);
		iconView.setVisibility(View.GONE);
		confirmView.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		setCancelListener();
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				cancelAuthentication();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
	}
	
	/** 系统未设置安全锁屏的对话框
	 * void 
	 */
	private void showNoFingerprintWarning(){
		showDialog();
		String string = getResources().getString(R.string.string_no_finger_print_warn);
		String string2 = getResources().getString(R.string.string_open_finger_print);
		titleView.setText(string);
		contentView.setText(string2);
		iconView.setVisibility(View.GONE);
		confirmView.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		setCancelListener();
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				cancelAuthentication();
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 开关指纹验证
	 */
	@Override
	public void isOpen(int isOpenIndex, boolean isOpen) {
		// Index 1 is the fingerprint option registered in initView; other indexes are ignored.
		switch (isOpenIndex) {
		case 1:
			if (!isOpen) {//关闭
				cancelAuthentication();
			}else {
				// A new dialog is built on every switch-on, which showDialog and the dialog view
				// fields depend on. Without fingerprint hardware, nothing else happens after this.
				dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_finger_print, null);
				dialog = LKDialogUtils.getDialog(this, dialogView, 0, 0, true);
				//判断是否有硬件
				if (!fingerprintManager.isHardwareDetected()) {
				} else {
					KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					// Below Jelly Bean it returns without a dialog. Otherwise the lock-screen
					// check comes first, then the enrolled-fingerprint check, and only then the
					// scan.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						return;
					}
					//判断系统是否设置了安全锁屏
					if (!keyguardManager.isKeyguardSecure()) {
						showNoFingerprintWarning();
					} else {
						//判断有无已录入的指纹
						if (!fingerprintManager.hasEnrolledFingerprints()) {
							showNoFingerprintPrompt();
						} else {
							startListening();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	

	/** 取消采集面板
	 * void 
	 */
	private void cancelAuthentication(){
		// With no scan running, only the option, the flag and the preference are reset.
		if (cancellationSignal!=null) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
		touchOption.setOptionSelected(false);
		touchIdOpen = false;
		LKPrefUtils.putBoolean("TOUCH_ID_IS_OPEN", touchIdOpen);
	}
	
	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		super.initView();
		instances = this;
		fingerprintHelper = new CountdownTimer(this, mHandler, 500);
		// The stored flag sets the option's initial state in setOption below.
		touchIdOpen = LKPrefUtils.getBoolean("TOUCH_ID_IS_OPEN", false);
		describeTitleView.setText(getResources().getString(R.string.string_title_pay));
		describeTitleView.setVisibility(View.VISIBLE);
		promptView.setVisibility(View.GONE);
		digitPasswordOption.setIMJumpInfo(getResources().getString(R.string.string_digital_password));
		touchOption.setOption(getResources().getString(R.string.string_open_touch_id), 1, this,touchIdOpen);
		// Both the manager and the callback must exist before isOpen reaches startListening, which
		// uses them.
		fingerprintManager = FingerprintManagerCompat.from(this);
		authCallback = new FingerprintCallback(mHandler);
		// The fingerprint option is hidden here, leaving the digit password row as the visible
		// entry.
		touchOption.setVisibility(View.GONE);
		digitPasswordOption.setLineVisible(false);
	}
	@Override
	protected void initData() {
		
	}
	
	/**
	 * ************************************************dialog组件************************************************
	 */
	private ImageView iconView;
	/**
	 * Children of dialogView; they stay null until the first showDialog fills them.
	 */
	private TextView titleView;
	private TextView contentView;
	private TextView cancelView;
	private TextView confirmView;
	private View dividerView;
	private View dialogView;

	/**
	 * Shows the dialog, turns off cancelling by the back key, and looks up the child views again
	 * from the current dialogView.
	 */
	private void showDialog() {
		dialog.show();
		dialog.setCancelable(false);
		iconView = (ImageView) dialogView.findViewById(R.id.iv_icon);
		titleView = (TextView) dialogView.findViewById(R.id.tv_title);
		contentView = (TextView) dialogView.findViewById(R.id.tv_content);
		cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
		confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);
		dividerView = dialogView.findViewById(R.id.view_dialog);
	}

	/**
	 * Cancel closes the dialog and stops the scan, which also clears the switch and the stored
	 * flag.
	 */
	private void setCancelListener() {
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				cancelAuthentication();
			}
		});
	}
	/**
	 * 生命周期执行
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the flag is true, the scan state is left as it is; the dialog is closed either way.
		if (!touchIdOpen) {
			cancelAuthentication();
		}
		if (dialog!=null) {
			dialog.cancel();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels any unfinished scan, so a scan never
		// continues in the background.
		if (!touchIdOpen) {
			cancelAuthentication();
		}
		// The dialog is closed on every pause, whatever the flag says.
		if (dialog!=null) {
			dialog.cancel();
		}
	}
}
