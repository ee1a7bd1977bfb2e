/*
 * Sends a friend request for the user whose id arrives in the USER_ID extra, with an editable
 * remark prefilled from the stored nickname. The send button posts the token, the caller's id, the
 * friend's id and the remark with the code 10015, and dataUpdating handles the reply. On success
 * it notifies the friend with a command and deletes the friend's entry through DeleteUserDao. When
 * the screen was opened with a system message, it also marks that message as no longer offering an
 * add and broadcasts a refresh. The send button is blocked while a request is pending and
 * unblocked on any reply or failure.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.dao.DeleteUserDao;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import com.hyphenate.chat.EMMessage;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_adduser)
public class AddUserActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.tv_save)
    private TextView saveView;
    @LKViewInject(R.id.rl_searchContent)
    private RelativeLayout searchLayout;
    @LKViewInject(R.id.et_searchContent)
    private EditText searchEdit;
    /**
     * Taken from SYSTEM_MESBODY and null when that extra is absent; it is used only after a
     * successful request.
     */
    private EMMessage systemMessage;
    private InputMethodManager inputMethodManager;
    /**
     * Read when the request is sent and kept so the success handler can address the command and
     * the local delete.
     */
    private String friendId;

    @LKEvent(value = {R.id.tv_save, R.id.ll_back})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_save:
                submitAddRequest();
                break;
        }
    }

    /**
     * 提交添加好友请求
     */
    private void submitAddRequest() {
        // Blocks the button and hides the keyboard before posting, so repeated taps cannot send
        // duplicate requests.
        saveView.setClickable(false);
        closeSoftWareMethod(false);
        friendId = getIntent().getStringExtra("USER_ID");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String userId = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        map.put("friendId", friendId);
        // The remark is trimmed; the prefilled text is sent as is unless the user edits it.
        map.put("remarks", searchEdit.getText().toString().trim());
        Message message = new Message();
        message.what = 10015;
        message.obj = friendId;
        LKPostRequest.getData(mHandler, ServerUrls.imAddFriendUrl, map, message, true);
    }

    /**
     * isShow 为 true 时弹出软键盘并获得焦点，否则隐藏软键盘
     */
    public void closeSoftWareMethod(boolean isShow) {
        if (isShow) {
            searchEdit.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        } else {
            // Focus moves to the search layout after hiding, and the layout is made focusable
            // first so its requestFocus takes effect.
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchLayout.setFocusable(true);
            searchLayout.setFocusableInTouchMode(true);
            searchLayout.requestFocus();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("添加好友");
        titleView.setVisibility(View.VISIBLE);
        saveView.setText("发送");
        saveView.setVisibility(View.VISIBLE);
        systemMessage = getIntent().getParcelableExtra("SYSTEM_MESBODY");
        String userNick = LKPrefUtils.getString("USER_NICK", "");
        // Prefills the remark with a fixed prefix followed by the nickname stored in preferences;
        // an empty stored nick leaves only the prefix.
        searchEdit.setText("我是" + userNick);
        // closeSoftWareMethod depends on this manager; sending happens only through the button,
        // which is used after initView has run.
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (getCurrentFocus() != null) {
            searchLayout.setFocusable(true);
            searchLayout.setFocusableInTouchMode(true);
            searchLayout.requestFocus();
            inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        // A failure only unblocks the button; no message is shown here.
        saveView.setClickable(true);
    }

    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
        // Unblocked before the result is examined, so every reply code leaves the button usable
        // again.
        saveView.setClickable(true);
        switch (message.what) {
            case 10015:
                LKLogUtils.e("请求添加返回===" + message.arg2);
                switch (message.arg2) {
                    case 200:
                        LKToastUtil.showToastLong(this, "发送成功,请耐心等待对方回应");
                        String cmd = GroupCmdBuilder.getInstance().buildUserStatusCmd();
                        // The command goes to the friend's id with the suffix "double" (friend
                        // "123" gives "123double"), and false marks it as a one-to-one
                        // conversation.
                        MessageSender.getInstance().sendCmd(friendId + "double", false, cmd);
                        DeleteUserDao.getInstance().deleteUser(this, friendId);
                        // Runs only when the screen was opened from a system message.
                        if (systemMessage != null) {
                            systemMessage.setAttribute("isShowAdd", false);
                            // Writes the changed message back under its sender, then broadcasts so
                            // listeners can redraw without the add option.
                            MessageManager.getInstance().updateMessage(systemMessage.getFrom(), systemMessage);
                            sendBroadcast(new Intent("BROADCAST_SYSTEM_REFRESH"));
                        }
                        finish();
                        break;
                    case 400:
                        // For 400 a toast says the person is already a friend, and the screen
                        // stays open.
                        LKToastUtil.showToastLong(this, "对方已经是你的好友");
                        break;
                    case 500:
                        LKToastUtil.showToastLong(this, "服务器请求失败");
                        break;
                    case 505:
                        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        LKToastUtil.showToastLong(this, "服务器请求失败");
                        break;
                }
                break;
        }
    }

}
