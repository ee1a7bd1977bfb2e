/*
 * Collects one withdrawal account string, checks it locally and posts it to the add-account
 * endpoint with the stored user id and token. The complete button stays disabled until the input
 * has text, which AccountInputWatcher tracks. On a 200 reply that carries data, the created
 * account goes into the result Intent under ADDACOUNT_FROM_DATA with result code 101 and the
 * screen closes; AccountManagerActivity reads exactly that in onActivityResult. Any other reply
 * code keeps the screen open and shows a toast.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AddAccountZFBObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.InputLimiter;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 添加账户
 */
@LKContentView(R.layout.activity_add_account)
public class AddAccountActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.et_add_input_account)
    private EditText accountInput;
    @LKViewInject(R.id.tv_add_complete)
    private TextView completeButton;

    @LKEvent({R.id.ll_back, R.id.tv_add_complete})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_add_complete:
                // The input is trimmed before checking, so surrounding spaces never reach the
                // server. It passes if either CacheUtils.isValidAccount or LKCommonUtils.isPhone
                // accepts it.
                String zfbAccount = accountInput.getText().toString().trim();
                boolean isZFBAccount = CacheUtils.isValidAccount(zfbAccount);
                boolean isPhone = LKCommonUtils.isPhone(zfbAccount);
                if(!isZFBAccount && !isPhone){
                    LKToastUtil.showToastShort(AddAccountActivity.this, "请输入正确的支付宝账号");
                    return;
                }
                // 请求绑定账号接口
                String uid = LKPrefUtils.getString("USER_ID", "");
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                HashMap<String, Object> reqMap = new HashMap<>();
                reqMap.put("uid", uid);
                reqMap.put("token", token);
                reqMap.put("account",accountInput.getText().toString().trim());
                // Parameters go as a map of uid, token and account. The reply comes back to
                // getData as an AddAccountZFBObj, or to requestFail.
                LKPostRequest.getData(mHandler, ServerUrls.doublePayAddAccountUrl, reqMap, AddAccountZFBObj.class, true);
                showLoader();
                break;
        }
    }


    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
    }

    @Override
    protected void getData(Message message) {
        super.getData(message);
        if (message.obj instanceof AddAccountZFBObj) {
            AddAccountZFBObj result = (AddAccountZFBObj) message.obj;
            if (result != null) {
                switch (result.code) {
                    case 200:
                        if (result.data != null) {
                            Intent intent = new Intent();
                            intent.putExtra("ADDACOUNT_FROM_DATA", result.data);
                            setResult(101, intent);
                            finish();
                        }else{
                            LKToastUtil.showToastLong(AddAccountActivity.this, "服务器请求失败");
                        }
                        break;
                    // 400 means the account is already bound. Clearing the field also disables the
                    // complete button again through the watcher.
                    case 400:
                        accountInput.setText("");
                        LKToastUtil.showToastShort(AddAccountActivity.this, "账户已存在,请重新添加");
                        break;
                    // 505 is a rejected token and is handled as on the account list: a toast, then
                    // logout.
                    case 505:
                        LKToastUtil.showToastShort(AddAccountActivity.this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    case 500:
                        LKToastUtil.showToastLong(AddAccountActivity.this, "服务器请求失败");
                        break;
                    default:
                        LKToastUtil.showToastLong(AddAccountActivity.this, "服务器请求失败");
                        break;
                }
            }
        }
    }

    /**
     * Nothing is loaded up front; the only request is made when complete is tapped.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("添加账户");
        titleView.setVisibility(View.VISIBLE);

        // Starts disabled because the field starts empty; afterTextChanged keeps it in step from
        // then on.
        completeButton.setSelected(false);
        completeButton.setClickable(false);

        // Passes 50 as the length limit for the account field to InputLimiter.
        InputLimiter.getInstance().limitLength(AddAccountActivity.this, accountInput, 50);
        accountInput.addTextChangedListener(new AccountInputWatcher());
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself, outside any view that handles them, hide the
        // keyboard when a view has focus. The result of the hide call is returned in place of the
        // default handling.
        if (getCurrentFocus() != null)
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        LKToastUtil.showToastShort(AddAccountActivity.this, getResources().getString(R.string.string_internet_error));
    }

    /**
     * Switches the complete button's background, selected state and clickability on whether the
     * field is empty.
     */
    class AccountInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the raw length, so spaces alone enable the button; on tap they then fail the
            // trimmed check.
            if (s.toString().length() == 0) {
                completeButton.setBackgroundResource(R.drawable.selector_confirmrollout_btn);
                completeButton.setSelected(false);
                completeButton.setClickable(false);
            } else {
                completeButton.setBackgroundResource(R.drawable.selector_im_btnstatus);
                completeButton.setSelected(true);
                completeButton.setClickable(true);
            }
        }
    }
}
