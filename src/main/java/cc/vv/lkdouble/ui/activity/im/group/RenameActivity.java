/*
 * Edits a nickname in one of two modes chosen by the JUMP_DES extra: mode 0 renames the group
 * itself with a 20-character limit, and mode 1 changes the user's own nickname inside the group
 * with an 11-character limit. initView reads the intent extras and prefills the field. The save
 * button posts the trimmed text with the code 10026, and dataUpdating handles the reply. On
 * success it broadcasts the new name; in group mode it also sends a command to the group, and in
 * user mode it also stores the nickname locally. It then closes.
 */
package cc.vv.lkdouble.ui.activity.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.InputLimiter;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_chat_rename)
public class RenameActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.et_showContent)
    private EditText contentEdit;
    @LKViewInject(R.id.ll_rootView)
    private LinearLayout rootLayout;
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.tv_save)
    private TextView saveView;
    @LKViewInject(R.id.tv_renameDes)
    private TextView descView;
    private InputMethodManager inputMethodManager;
    /**
     * Read from GROUP_ID in initView and sent with every request in both modes.
     */
    private String groupId;
    /**
     * Filled only in group mode and used only when the success command for the group is built.
     */
    private String groupAvatar;
    /**
     * Captured when the request is sent, so the success handler broadcasts and stores exactly the
     * text that was posted, not whatever the field holds when the reply arrives.
     */
    private String newNick;
    /**
     * Both mode values are final with constant initialisers, so they are compile-time constants;
     * that is what lets them serve as case labels in the switches on jumpMode.
     */
    private final int typeGroup = 0;
    private final int typeUser = 1;
    /**
     * Comes from JUMP_DES and defaults to 0 (group mode) when the extra is absent. Only 0 and 1
     * are handled: any other value leaves maxLength at 0, and submitRename then posts nothing.
     */
    private int jumpMode;
    private int maxLength;

    @LKEvent(value = {R.id.ll_back, R.id.tv_save})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_save:
                submitRename();
                break;
        }
    }

    /**
     * 设置保存按钮样式
     */
    private void setSaveState(boolean isActive) {
        // Active means dark text and clickable. Inactive greys the button, blocks clicks and also
        // hides the keyboard, so inputMethodManager must already be set before this is called with
        // false.
        if (isActive) {
            saveView.setTextColor(getResources().getColor(R.color.color_434343));
            saveView.setClickable(isActive);
        } else {
            saveView.setTextColor(getResources().getColor(R.color.color_A1A1A1));
            saveView.setClickable(isActive);
            closeSoftWareMethod(isActive);
        }
    }

    /**
     * 提交修改
     */
    private void submitRename() {
        // The button is disabled before posting, so a second tap cannot send a duplicate while
        // this request is pending; requestFail or dataUpdating enables it again.
        setSaveState(false);
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String userId = LKPrefUtils.getString("USER_ID", "");
        // The trimmed text is what gets posted; for example "  Tom " is sent as "Tom".
        newNick = contentEdit.getText().toString().trim();
        HashMap<String, Object> map = new HashMap<>();
        Message message = new Message();
        switch (jumpMode) {
            case typeGroup:
                map.put("token", token);
                map.put("nick", newNick);
                map.put("groupId", groupId);
                LKLogUtils.e(newNick + "==++++++==" + groupId);
                // Both modes use the same 10026 code, so dataUpdating tells them apart by
                // jumpMode, not by the code.
                message.what = 10026;
                LKPostRequest.getData(mHandler, ServerUrls.imUpdateGroupNickUrl, map, message, true);
                break;
            case typeUser:
                map.put("token", token);
                // Only user mode sends the caller's own USER_ID from preferences, which names
                // whose in-group nickname changes.
                map.put("userId", userId);
                map.put("nick", newNick);
                map.put("groupId", groupId);
                LKLogUtils.e(userId + "=====" + newNick + "====" + groupId);
                message.what = 10026;
                LKPostRequest.getData(mHandler, ServerUrls.imUpdateUserNameUrl, map, message, true);
                break;
        }
    }

    /**
     * isShow 为 true 时弹出软键盘并获得焦点，否则隐藏软键盘
     */
    public void closeSoftWareMethod(boolean isShow) {
        if (isShow) {
            contentEdit.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        } else {
            // Hiding also moves focus to the root layout so the field loses its cursor. The layout
            // is made focusable first because requestFocus has no effect on a view that cannot
            // take focus.
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (getCurrentFocus() != null) {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
            inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        groupId = getIntent().getStringExtra("GROUP_ID");
        String groupNick = getIntent().getStringExtra("GROUP_NICK");
        String userNick = getIntent().getStringExtra("USER_NICK");
        jumpMode = getIntent().getIntExtra("JUMP_DES", 0);
        titleView.setText("修改昵称");
        titleView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);
        // The mode decides the length limit, the label text and which extra prefills the field: 20
        // characters with GROUP_NICK for a group, 11 with USER_NICK for a user.
        switch (jumpMode) {
            case typeGroup:
                maxLength = 20;
                descView.setText("修改群昵称");
                contentEdit.setText(groupNick);
                groupAvatar=getIntent().getStringExtra("GROUP_AVATAR");
                break;
            case typeUser:
                maxLength = 11;
                descView.setText("修改在本群昵称");
                contentEdit.setText(userNick);
                break;
        }
        // Puts the cursor after the prefilled name so typing appends; a 6-character nick gives
        // selection 6.
        contentEdit.setSelection(contentEdit.getText().length());
        contentEdit.setFocusable(true);
        // The limit is applied after the prefill, using the maxLength chosen by the mode switch
        // above.
        InputLimiter.getInstance().limitLength(this, contentEdit, maxLength);
        setSaveState(true);
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        // Shows a toast and enables the button again so the user can retry.
        LKToastUtil.showToastLong(this, "网络异常");
        setSaveState(true);
    }

    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
        // The button is enabled again before branching, so every reply code, errors included, lets
        // the user try again.
        setSaveState(true);
        switch (message.what) {
            case 10026:
                switch (message.arg2) {
                    case 200:
                        Intent intent = new Intent();
                        // Group mode broadcasts the id and new name and then notifies the group
                        // over chat.
                        if (jumpMode == typeGroup) {
                            intent.setAction("BROADCAST_GROUPINFO_UPSUCCESS");
                            intent.putExtra("GROUP_ID", groupId);
                            intent.putExtra("GROUP_NICK", newNick);
                            // The command carries the group id, the new name and the avatar read
                            // at start, and is sent to groupId with true marking it as a group
                            // conversation.
                            String cmdGroup = GroupCmdBuilder.getInstance().buildCreateCmd(groupId,newNick,groupAvatar);
                            MessageSender.getInstance().sendCmd(groupId, true, cmdGroup);
                        } else if (jumpMode == typeUser) {
                            // User mode saves the nickname locally before broadcasting it.
                            GroupUserDao.getInstance().saveGroupUserNick(this, groupId, newNick);
                            intent.setAction("BROADCAST_GROUPUSERNICK_UPSUCCESS");
                            intent.putExtra("USER_NICK", newNick);
                        }
                        // One broadcast for either mode; its action and extras were set by the
                        // branch above.
                        sendBroadcast(intent);
                        finish();
                        break;
                    case 500:
                        LKToastUtil.showToastLong(this, "服务器请求失败");
                        break;
                    case 505:
                        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                        // After the token-error toast, the account is logged out.
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        LKToastUtil.showToastLong(this, "服务器请求失败");
                        break;
                }
                break;
        }
    }

    @Override
    protected void getData(Message message) {
        super.getData(message);
    }

}
