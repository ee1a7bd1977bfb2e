/*
 * Lists incoming friend requests and handles their approval. initData loads the list from the
 * server, getData fills the userList that the adapter shows, and refreshList redraws it and
 * toggles the empty-state layout. The adapter receives mHandler. Replies with the code 10015
 * arrive in dataUpdating with the approved user's id; each success sends that user a welcome text,
 * removes the user from the list, broadcasts a refresh and sends a sync command. A receiver
 * registered in initView and unregistered in onDestroy reloads the list quietly whenever a
 * new-request broadcast arrives.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.CircleUserObj;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.dao.DeleteUserDao;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.adapter.SearchUserAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_approvallist)
public class ApprovalListActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;
    @LKViewInject(R.id.lv_userList)
    private ListView userListView;
    /**
     * The same list object is handed to the adapter, so it is only changed in place and never
     * reassigned; otherwise the adapter would keep showing the old list.
     */
    private ArrayList<DoubleUserObjInfo> userList = new ArrayList<>();
    private SearchUserAdapter userAdapter;
    /**
     * Created in initView; stays null if that never ran, which onDestroy checks for.
     */
    private RequestAddReceiver requestReceiver;

    @LKEvent(value = R.id.ll_back)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        // The first load passes true as the show flag, while reloads triggered by the receiver
        // pass false.
        requestUserList(true);
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("新的朋友");
        titleView.setVisibility(View.VISIBLE);
        // The adapter gets mHandler so messages it posts reach this activity's handlers.
        userAdapter = new SearchUserAdapter(userList, this, mHandler);
        userListView.setAdapter(userAdapter);
        registerRequestReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check avoids unregistering a receiver that was never created.
        if (requestReceiver != null) {
            unregisterReceiver(requestReceiver);
        }
    }

    /**
     * 请求圈子列表
     */
    private void requestUserList(boolean isShow) {
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String userId = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        // The reply is parsed as CircleUserObj and delivered to getData, which checks for that
        // type.
        LKPostRequest.getData(mHandler, ServerUrls.imNewsFriendUrl, map, CircleUserObj.class, isShow);
    }

    private void refreshList() {
        userAdapter.notifyDataSetChanged();
        // An empty list shows the no-data layout; otherwise the layout is made INVISIBLE, so it
        // still takes up its space.
        if (userList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void registerRequestReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_USER_REQUESTADD");
        requestReceiver = new RequestAddReceiver();
        registerReceiver(requestReceiver, filter);
    }

    @Override
    protected void getData(Message message) {
        super.getData(message);
        // Only replies of type CircleUserObj are handled here; any other object is ignored.
        if (message.obj instanceof CircleUserObj) {
            CircleUserObj circleObj = (CircleUserObj) message.obj;
            switch (circleObj.code) {
                case 200:
                    ArrayList<DoubleUserObjInfo> list = circleObj.data;
                    // Clearing and refilling the same list keeps the adapter's reference valid; if
                    // 3 old entries meet a reply of 2, the list ends with those 2.
                    userList.clear();
                    userList.addAll(list);
                    refreshList();
                    break;
                case 500:
                    LKToastUtil.showToastLong(this, "服务器请求失败");
                    break;
                case 505:
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                    break;
                default:
                    LKToastUtil.showToastLong(this, "数据请求失败");
                    break;
            }
        }
    }

    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
        switch (message.what) {
            case 10015:
                LKLogUtils.e("审批返回===" + message.arg2);
                switch (message.arg2) {
                    case 200:
                        // The message object must be the approved user's id as a String, because
                        // it is cast directly.
                        String delId = (String) message.obj;
                        DeleteUserDao.getInstance().deleteUser(this, delId);
                        // Finds the first entry with that id, greets the user and removes the
                        // entry. The loop stops right after the removal, so it never walks the
                        // shifted indexes. If nothing matches, the list is unchanged, but the
                        // broadcast and the sync command below are still sent.
                        for (int i = 0; i < userList.size(); i++) {
                            DoubleUserObjInfo userInfo = userList.get(i);
                            if (userInfo.uid.equals(delId)) {
                                IMObj toObj = new IMObj(userInfo.uid, userInfo.largeImgPath, userInfo.nickname, "0", 1);
                                MessageSender.getInstance().sendText(toObj, "我通过了你的好友验证请求，现在我们可以开始聊天了", mHandler);
                                userList.remove(i);
                                break;
                            }
                        }
                        sendBroadcast(new Intent("BROADCAST_LASTCIRCLE_REFRESH"));
                        refreshList();
                        String cmd = GroupCmdBuilder.getInstance().buildUserSyncCmd();
                        // The sync command goes to the approved id with the suffix "double", as a
                        // one-to-one conversation (false).
                        MessageSender.getInstance().sendCmd(delId + "double", false, cmd);
                        break;
                    case 500:
                        LKToastUtil.showToastLong(this, "服务器请求失败");
                        break;
                    case 505:
                        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        LKToastUtil.showToastLong(this, "数据请求失败");
                        break;
                }
                break;
        }
    }

    /**
     * Reloads the list when a new-request broadcast arrives, and passes the broadcast on once with
     * its flag turned off.
     */
    class RequestAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BROADCAST_USER_REQUESTADD".equals(intent.getAction())) {
                // ISEXECUTE defaults to true, so a broadcast that lacks the extra is acted on.
                boolean isExecute = intent.getBooleanExtra("ISEXECUTE", true);
                if (isExecute) {
                    // Clears the stored notify flag, then reloads without the show flag.
                    LKPrefUtils.putBoolean("NOTIFY_USER_REQUESTADD", false);
                    requestUserList(false);
                    // Re-sends the same intent with ISEXECUTE false, so other listeners for this
                    // action get it too. When this receiver gets its own copy back, the false flag
                    // stops a second reload and keeps the broadcast from looping.
                    intent.putExtra("ISEXECUTE", false);
                    sendBroadcast(intent);
                }
            }
        }
    }
}
