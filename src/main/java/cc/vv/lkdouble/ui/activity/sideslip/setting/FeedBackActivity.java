/*
 * Collects feedback text plus an optional phone number or email and posts them with device
 * details. handleClick validates the input: empty content is refused, a non-empty contact must
 * pass the mobile or email check, and an empty contact is allowed. submitFeedback gathers the
 * stored user id, token and nickname, the app and OS versions and a network label into one POST
 * tagged 111. The screen closes right after sending, and dataUpdating shows a success toast for
 * message 111. A TextWatcher shows how many characters remain, counted as 200 minus the typed
 * length.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.KeyboardUtils;

import java.util.HashMap;

import tech.galvirix.lk_mobile_sdk.common.device.DeviceInfo;
import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lkclasslib.common.util.LKNetUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 应用设置 --- 意见反馈
 */
@LKContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleText;

    @LKViewInject(R.id.tv_save)
    private TextView saveButton;

    @LKViewInject(R.id.et_input)
    private EditText contentInput;

    @LKViewInject(R.id.et_input_telephone)
    private EditText phoneInput;

    @LKViewInject(R.id.tv_text_num)
    private TextView textCountView;

    @Override
    protected void dataUpdating(Message msg) {
        // 111 matches the tag set in submitFeedback; no other message code is handled here.
        switch (msg.what) {
            case 111:
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_feed_commit_success));
                break;

        }
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText(getResources().getString(R.string.string_feed_back));
        titleText.setVisibility(View.VISIBLE);

        saveButton.setText(getResources().getString(R.string.string_feed_commit));
        saveButton.setVisibility(View.VISIBLE);


        // The counter updates after every edit; before the first edit it shows whatever the layout
        // sets.
        contentInput.addTextChangedListener(new TextLengthWatcher());
    }

    @Override
    protected void initData() {

    }

    @LKEvent({R.id.ll_back, R.id.tv_save})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back: // 返回
                // The keyboard is hidden before the screen closes.
                KeyboardUtils.hideSoftInput(this);
                finish();
                break;

            case R.id.tv_save: // 提交
                String content = contentInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                // Content is trimmed first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(content)) {
                    LKToastUtil.showToastLong(this, getResources().getString(R.string.string_please_input_content));
                } else if (!TextUtils.isEmpty(phone)) {
                    // A contact in either format is accepted.
                    if (PasswordValidator.isMobile(phone) || PasswordValidator.isEmail(phone)) {
                        submitFeedback(content);
                        // finish runs right after the POST is sent, without waiting for the
                        // server's answer.
                        finish();
                    } else {
                        LKToastUtil.showToastLong(this, getResources().getString(R.string.string__input_connection));
                    }
                } else { // 手机号为空
                    submitFeedback(content);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void requestFail(Message msg) {
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_network_erro));
    }

    @Override
    protected void getData(Message msg) {

    }

    class TextLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 150 typed characters leave 50. Past 200 the number goes negative, because
            // this watcher does not limit the input.
            int number = 200 - s.toString().length();
            textCountView.setText("" + number);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While any view has focus, a touch that reaches the activity hides the keyboard and
        // returns that result instead of passing the event to super.
        if (null != this.getCurrentFocus()) {
            /*
             * 点击空白位置 隐藏软键盘
             */
            InputMethodManager mInputMethodManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this
                    .getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 意见反馈上传后台
     *
     * @param comment 反馈内容
     */
    private void submitFeedback(String comment) {
        String uid = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String nickname = LKPrefUtils.getString("USER_NICK", "");
        // The contact is read again from the field, trimmed the same way handleClick checked it.
        String phone = phoneInput.getText().toString().trim();
        String appversion = CacheUtils.getInstance().getAppVersion(this); //版本号
        String osversion = DeviceInfo.getOsVersion(); //系统版本号
        // Only a type of 1 is sent as "WIFI"; every other value, including no connection, is sent
        // as "2G/3G/4G".
        int type = new LKNetUtil().getNetworkType(this);
        String network = "";  // 网络类型
        if (type == 1) {
            network = "WIFI";
        } else {
            network = "2G/3G/4G";
        }
        Message message = new Message();
        message.what = 111;
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", uid);
        map.put("nickname", nickname);
        map.put("phone", phone);  // 联系方式
        map.put("comment", comment);   // 反馈内容
        map.put("appversion", appversion);
        map.put("network", network);
        // osname is always the fixed value "android".
        map.put("osname", "android");
        map.put("osversion", osversion);

        LKPostRequest.getData(this.mHandler, ServerUrls.doubleFunctionSaveFeedUrl, map, message, false);
    }
}
