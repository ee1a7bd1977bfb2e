/*
 * Edits the user's nickname. initView fills the field from the USER_NICK preference and passes it
 * to InputLimiter.limitLength with 11. Save sends the trimmed value as the "nickname" field
 * through AccountManager with the stored USER_ID and USER_TOKEN. After issuing the request it
 * updates the local PersonDao record, calls CacheUtils.refresh, returns the value as RESULT_OK and
 * closes. The back button also calls CacheUtils.refresh before closing, and a token error from the
 * server reply ends in a logout.
 */
package cc.vv.lkdouble.ui.activity.sideslip.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.InputLimiter;

import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 昵称修改界面
 */
@LKContentView(R.layout.activity_update_nick)
public class UpdateNickActivity extends WhiteSBBaseActivity implements ModifyInfoCallback {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView        titleView;
    @LKViewInject(R.id.tv_save)
    private TextView        saveView;
    @LKViewInject(R.id.et_nick)
    private EditText        nickInput;
    /**
     * Local profile store, created in initView and updated with the new nickname on save.
     */
    private PersonDao userInfoStore;

    @Override
    protected void initView() {
        super.initView();
        InputLimiter.getInstance().limitLength(this, nickInput, 11);
        userInfoStore = new PersonDao(this);
        titleView.setText(getResources().getString(R.string.string_user_nick));
        titleView.setVisibility(View.VISIBLE);
        saveView.setText(getResources().getString(R.string.string_label_del_confirm));
        saveView.setVisibility(View.VISIBLE);

        String oldNick = LKPrefUtils.getString("USER_NICK", "");
        if(!TextUtils.isEmpty(oldNick)){
            nickInput.setText(oldNick);
        }
        // Moves the cursor to the end of the prefilled nickname so editing continues after it.
        Editable ea = nickInput.getText();
        if (ea instanceof Spannable) {
            Spannable spanText = (Spannable) ea;
            Selection.setSelection(spanText, ea.length());
        }
    }

    @LKEvent({R.id.ll_back, R.id.tv_save})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                // CacheUtils.refresh runs on both exits, so it happens here too although nothing
                // was changed.
                CacheUtils.refresh(this);
                finish();
                break;
            case R.id.tv_save:
                String nickContent = nickInput.getText().toString().trim();
                // Input that is empty after trimming, including spaces only, shows a toast and
                // returns early, leaving the screen open.
                if (TextUtils.isEmpty(nickContent)) {
                    LKToastUtil.showToastLong(this, getResources().getString(R.string.string_please_input_nick));
                    return;
                }
                String userId = LKPrefUtils.getString("USER_ID", "");
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                // The "nickname" key picks the profile attribute; the reply comes back through
                // this activity's ModifyInfoCallback methods.
                AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "nickname", nickContent, this);
                // The PersonDao write, the cache refresh and the result follow at once, whatever
                // the server reply; the local write comes before the refresh.
                userInfoStore.updateNewField("nickname", nickContent);
                CacheUtils.refresh(this);
                Intent intent = new Intent();
                // Returned under the UPDATE_USER_NICK extra key.
                intent.putExtra("UPDATE_USER_NICK", nickContent);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void saveInfo(String json) {
    }

    @Override
    public void requestFailed() {
    }

    @Override
    public void tokenFaile() {
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
        // 重新登录
        ImAccountHelper.getInstance().logout(true);
    }

    @Override
    protected void getData(Message message) {
    }

    @Override
    protected void requestFail(Message message) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void dataUpdating(Message message) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (UpdateNickActivity.this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(UpdateNickActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
