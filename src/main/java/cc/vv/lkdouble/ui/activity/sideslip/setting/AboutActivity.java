/*
 * Shows the about screen: the installed version name, a hint when a newer version is recorded, and
 * rows that open the update dialog, copy the official account name, open an external profile page,
 * or load the agreement and disclaimer pages in WebViewActivity. initView reads the stored update
 * version code once into updateVersionCode. handleClick compares that same value with the
 * installed version code again on tap, so the hint and the dialog follow one rule.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;

import tech.galvirix.lk_mobile_sdk.update.UpdateDialog;
import tech.galvirix.lkclasslib.common.util.LKAppUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 关于页面
 */
@LKContentView(R.layout.activity_about_uz)
public class AboutActivity extends WhiteSBBaseActivity {

	@LKViewInject(R.id.tv_verson)
	private TextView versionText;

	@LKViewInject(R.id.tv_update)
	private TextView updateTip;

	@LKViewInject(R.id.tv_describeTitle)
	private TextView describeTitle;

	/**
	 * Filled once in initView from the "UPDATE_VERSION_CODE" preference. The default of 0 keeps
	 * the hint hidden for any installed version code of 0 or more.
	 */
	private int updateVersionCode;// 要更新的版本值

	@Override
	protected void dataUpdating(Message msg) {

	}

	@Override
	protected void getData(Message msg) {

	}

	@Override
	protected void initData() {
		// 获取版本号名称等
		String versionName = LKAppUtils.getInstance().checkVersionInfo(this);
		// Example: a version name of 2.1.0 is shown as "版本号 (2.1.0)".
		versionText.setText("版本号 (" + versionName + ")");
	}

	@Override
	protected void initView() {
		super.initView();
		describeTitle.setText("关于示例应用");
		describeTitle.setVisibility(View.VISIBLE);

		// 获取存储的version的值
		updateVersionCode = LKPrefUtils.getInt("UPDATE_VERSION_CODE", 0);
		// Only a strictly greater stored code shows the hint: stored 13 against installed 12 shows
		// it, and stored 12 against installed 12 does not.
		if (updateVersionCode > LKAppUtils.getInstance().checkVersionCode(this)) {
			updateTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void requestFail(Message msg) {

	}

	/**
	 * Clicks on the listed views come here; an id with no matching case below falls through the
	 * switch and does nothing.
	 */
	@LKEvent({ 2131558673, 2131558519, 2131558517, 2131558518, 2131558520, 2131558521, 2131558515, 2131558514 })
	private void handleClick(View view) {
		switch (view.getId()) {
			case R.id.iv_version:
			case R.id.tv_verson:
				// The hint is cleared first, so a tap hides it even when no dialog follows.
				updateTip.setVisibility(View.GONE);
				// Repeats the initView comparison; the new UpdateDialog instance is not kept in
				// any field.
				if (updateVersionCode > LKAppUtils.getInstance().checkVersionCode(this)) {
					// 弹出更新对话框
					new UpdateDialog(AboutActivity.this, ServerUrls.appNewVersionUrl,
							LKAppUtils.getInstance().getAppName(this), null);
				}
				break;
			case R.id.rl_official_wx:// 官方微信
				// The name is copied before the dialog opens, because the dialog's message tells
				// the user it is already on the clipboard.
				onClickCopy("example_official");
				showWechatDialog();
				break;
			case R.id.rl_official_wb: // 官方微博
				// The generic VIEW action lets the system pick which installed app handles the
				// profile address.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://weibo.com/u/1234567890?refer_flag=1001030101_&is_all=1");
				intent.setData(content_url);
				startActivity(intent);
				break;
			case R.id.tv_user_agreement: // 用户协议
				// The token is read at tap time and appended as the only query parameter; with no
				// stored token the URL ends in "?token=" with no value.
				String token = LKPrefUtils.getString("USER_TOKEN", "");
				Intent user = new Intent(AboutActivity.this, WebViewActivity.class);
				user.putExtra("H5_TITLE", "用户协议");
				user.putExtra("H5_URL", ServerUrls.h5UserProtocolUrl + "?token=" + token);
				startActivity(user);
				break;
			case R.id.tv_statement: // 免责声明
				String token2 = LKPrefUtils.getString("USER_TOKEN", "");
				Intent state = new Intent(AboutActivity.this, WebViewActivity.class);
				state.putExtra("H5_TITLE", "免责声明");
				state.putExtra("H5_URL", ServerUrls.h5UserDisclaimerUrl + "?token=" + token2);
				startActivity(state);
				break;
			case R.id.ll_back: // 返回
				finish();
				break;
		}
	}

	/**
	 * 微信复制提醒
	 */
	private void showWechatDialog() {
		// Inflated with a null parent, so no container is involved when the view is built.
		View messageView = LayoutInflater.from(this).inflate(R.layout.dialog_regist, null);
		TextView messageText = (TextView) messageView.findViewById(R.id.tv_message);
		TextView cancelButton = (TextView) messageView.findViewById(R.id.tv_cancel);
		TextView okButton = (TextView) messageView.findViewById(R.id.tv_confirm);
		final Dialog dialog = LKDialogUtils.getDialog(this, messageView, 0, 0, true);
		messageText.setText("已帮您将官方微信号复制到剪切板中，\n请到微信中搜索该账号，关注我们");
		// Only the confirm button is visible; the cancel button still gets a label and a listener.
		cancelButton.setVisibility(View.GONE);
		cancelButton.setText("否");
		okButton.setText("知道了");
		// A touch outside closes the dialog, just as the confirm button does.
		dialog.setCanceledOnTouchOutside(true);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 复制微信
	 */
	public void onClickCopy(String text) {
		// Replaces whatever the clipboard held with the given plain text.
		ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text);
	}

}
