/*
 * Collects a new six-digit payment password twice and sends it to the server with the verification
 * code passed in by the calling screen. A tap on complete checks the input locally. It then hands
 * the user id, token, code and password to AccountManager.resetPassword, with this activity as the
 * CodeCallback. While the request runs, a loader is shown and the complete button is disabled.
 * getRegisterData or getFail then closes the loader, re-enables the button and reports the
 * outcome.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.ResetPwdObj;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.KeyboardUtils;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**设置支付密码
 */

@LKContentView(R.layout.activity_setting_pay_pass)
public class SettingPayPassActivity extends WhiteSBBaseActivity implements CodeCallback{
	@LKViewInject(R.id.tv_describeTitle)
	private TextView titleView;
	@LKViewInject(R.id.et_new_password)
	private EditText newPasswordView;
	@LKViewInject(R.id.et_renew_password)
	private EditText renewPasswordView;
	@LKViewInject(R.id.tv_complete)
	private TextView completeView;
	/**
	 * Read from the CODE_DATA intent extra in initView and sent unchanged with the reset request;
	 * it is null when the extra is absent.
	 */
	private String code;
	
	@LKEvent({R.id.ll_back,R.id.tv_complete})
	private void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
			
			case R.id.tv_complete:
			// The checks run in this order and stop at the first failure with a toast: empty,
			// different from the confirmation, length other than 6, then the digit check. The two
			// texts are equal by the time isNumber runs, so checking renewPassword also covers
			// newPassword.
			String newPassword = newPasswordView.getText().toString();
			String renewPassword = renewPasswordView.getText().toString();
			if (TextUtils.isEmpty(newPassword)) {
				LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_empt));
				return;
			}
			if (!newPassword.equals(renewPassword)) {
				LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_no));
				return;
			}
			if (newPassword.length()!=6) {
				LKToastUtil.showToastShort(this, getResources().getString(R.string.string_setting_six_password));
				return;
			}
			if (!PasswordValidator.isNumber(renewPassword)) {
				LKToastUtil.showToastShort(this, getResources().getString(R.string.string_setting_six_number));
				return;
			}
			// User id and token come from preferences, with an empty string when a key is missing,
			// and are sent as they are.
			String userId = LKPrefUtils.getString("USER_ID", "");
			String userToken= LKPrefUtils.getString("USER_TOKEN", "");
			AccountManager.getInstance(this).resetPassword(userId, code, newPassword, userToken, ServerUrls.doublePayUpdatePwdByCodeUrl, this);
			KeyboardUtils.hideSoftInput(this);
			showLoader();
			// The button stays unclickable until getRegisterData or getFail turns it back on, so
			// repeated taps cannot send a duplicate request while one is pending.
			completeView.setClickable(false);
			break;

		default:
			break;
		}
	}
	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		super.initView();
		titleView.setText(getResources().getString(R.string.string_reset_password));
		titleView.setVisibility(View.VISIBLE);
		// This text replaces the one set two lines above, so the pay-password title is what shows.
		titleView.setText(getResources().getString(R.string.string_setting_pay_password));
		code = getIntent().getStringExtra("CODE_DATA");
		getIntent().getStringExtra("UPDATE_PAY_PASSWORD");
	}
	/**
	 * 隐藏输入框
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When any view holds focus, a touch only hides the keyboard and returns that call's
		// result; super.onTouchEvent runs only when nothing has focus.
		if (getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dataUpdating(Message msg) {
		super.dataUpdating(msg);
	}
	
	@Override
	protected void getData(Message msg) {
		super.getData(msg);
	}
	@Override
	protected void requestFail(Message msg) {
		super.requestFail(msg);
	}
	@Override
	protected void initData() {
		
	}
	@Override
	public void getCodeData(String code) {
		
	}
	@Override
	public void closeInput() {
		
	}
	@Override
	public void getRegisterData(String password) {
		closeLoader();
		completeView.setClickable(true);
		// The reply is parsed into ResetPwdObj and branched on its code. 200 shows a success toast
		// and calls exit(2) on the application. 505 shows the token error and logs out of the chat
		// account. Any other code only shows the update-failed toast.
		ResetPwdObj pwdObj = LKJsonUtil.parseJsonToBean(password, ResetPwdObj.class);
		if (pwdObj.code==200) {
			LKToastUtil.showToastShort(this, "修改成功");
			RedPacketApplication.getInstance().exit(2);
		}else if (pwdObj.code == 505) {
			LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
			ImAccountHelper.getInstance().logout(true);
		}else {
			LKToastUtil.showToastShort(this, getResources().getString(R.string.string_update_failed));
		}
	}
	@Override
	public void getFail(String msg) {
		// A network failure undoes the loading state the same way a reply does, so the user can
		// tap complete again.
		closeLoader();
		completeView.setClickable(true);
		LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
	}
}
