/*
 * These tests cover the friend picker in two uses: building a new group from chosen friends, and
 * sharing a user's card into group and single chats. threeFriends() sets up the accounts, and the
 * other helpers open the picker, tap rows and read the last message or started intent. The tests
 * switch accounts with logOut and chatLogIn to check what the other members receive, using either
 * the chat screens or the chat SDK's local conversations.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.group.GroupChatActivity;
import cc.vv.lkdouble.ui.activity.im.group.GroupListActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberSelectActivityTest extends AppTestBase {

    static final String A = "13900000001", B = "13900000002", C = "13900000003";

    /** A signs in; B and C are registered and A's friends. Returns {a, b, c}. */
    static String[] threeFriends() {
        register(B, "abc123");
        register(C, "abc123");
        String a = chatLogIn(A, true);
        Store s = LkServer.store();
        String b = s.byPhone(B).uid, c = s.byPhone(C).uid;
        s.users.get(b).nickname = "宝宝";
        s.users.get(c).nickname = "长长";
        befriend(a, b, c);
        return new String[]{a, b, c};
    }

    /** Text of the chat list's last message body. */
    static String lastText(String conversationId) {
        // Reads the SDK's local conversation and expects its last message to have a text body; any
        // other body type would throw ClassCastException.
        EMMessage m = EMClient.getInstance().chatManager().getConversation(conversationId).getLastMessage();
        return ((EMTextMessageBody) m.getBody()).getMessage();
    }

    static View lastRow(Activity chat) {
        ListView lv = chat.findViewById(R.id.lv_chatList);
        // Builds a fresh view of the chat list's last row from the current adapter data.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    static Intent started() {
        // Returns the next activity intent that Robolectric recorded as started and takes it off
        // that queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void createAGroupFromSelectedFriendsAndChatInIt() {
        String[] u = threeFriends();
        IMActivity im = launch(IMActivity.class, null);
        click(im, R.id.ll_moreOption);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sendGroupChat).performClick();
        MemberSelectActivity select = follow(MemberSelectActivity.class);
        ListView lv = select.findViewById(R.id.lv_memberList);
        // 排序和选中状态在后台线程里建好，首行有了字母才算完
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2 && ((DoubleUserObjInfo) lv.getAdapter().getItem(0)).firstAlpha != null));
        TextView commit = select.findViewById(R.id.tv_commit);
        shadowOf(lv).performItemClick(0);
        // For a new group the cap is 199, because the creator also counts toward 200 members.
        assertEquals("(1/199)确定", commit.getText().toString());
        // 只选一人不能建群
        assertFalse(commit.isClickable());
        shadowOf(lv).performItemClick(1);
        assertEquals("(2/199)确定", commit.getText().toString());
        assertTrue(commit.isClickable());
        click(select, R.id.tv_commit);
        GroupChatActivity chat = follow(GroupChatActivity.class);
        Store.Group g = LkServer.store().groups.values().iterator().next();
        // The creator plus the two picked friends.
        assertEquals(3, g.members.size());
        assertEquals(g.id, chat.getIntent().getStringExtra("GROUP_ID"));
        type(chat, R.id.et_chatContent, "大家好");
        click(chat, R.id.tv_send);
        logOut();

        // B 从群组列表进群聊，看到消息；C 也收到
        chatLogIn(B, false);
        GroupListActivity list = launch(GroupListActivity.class, null);
        ListView groups = list.findViewById(R.id.lv_groupList);
        assertTrue(waitFor(() -> groups.getAdapter().getCount() == 1));
        shadowOf(groups).performItemClick(0);
        GroupChatActivity chatB = follow(GroupChatActivity.class);
        assertTrue(texts(chatB).toString(), texts(chatB).contains("大家好"));
        logOut();
        chatLogIn(C, false);
        boolean got = false;
        for (EMMessage m : EMClient.getInstance().chatManager().getConversation(g.id).getAllMessages()) {
            got |= "大家好".equals(((EMTextMessageBody) m.getBody()).getMessage());
        }
        assertTrue(got);
    }

    /** Taps the row and confirms the share dialog. */
    private static void sendTo(ListView lv, int pos) {
        // Waits until the row exists before tapping it, then confirms with the share dialog's send
        // button.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() > pos));
        shadowOf(lv).performItemClick(pos);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
    }

    /** From the picker's "群组" header to the only group. */
    private static void toGroup(MemberSelectActivity select) {
        ListView lv = select.findViewById(R.id.lv_memberList);
        // Row 0 of the picker is the header holding the group entry; the only group is then row 0
        // of the group list.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_group).performClick();
        sendTo(follow(GroupListActivity.class).findViewById(R.id.lv_groupList), 0);
    }

    /** The picker that "分享到聊天" on the user's profile opens. */
    private static MemberSelectActivity shareCard(UserDetailsActivity details) {
        click(details, R.id.ll_expandOption);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_share).performClick();
        return follow(MemberSelectActivity.class);
    }

    @Test
    public void shareACardIntoFriendAndGroupChats() {
        String[] u = threeFriends();
        // One group with A, B and C.
        call(ServerUrls.imCreateGroupUrl, "token=" + token(u[0]) + "&userId=" + u[0] + "&userIds=" + u[1] + "," + u[2]);
        String gid = LkServer.store().groups.keySet().iterator().next();
        // 资料页"分享到聊天"：C 的名片进群，也发给 B
        Intent d = new Intent();
        d.putExtra("USER_ID", u[2]);
        UserDetailsActivity details = launch(UserDetailsActivity.class, d);
        toGroup(shareCard(details));
        follow(GroupChatActivity.class);
        assertTrue(lastText(gid).startsWith("[名片]"));
        // Position 1 is the first friend row below the header, which the test expects to be B; a
        // single chat's conversation id is the uid with "double" appended.
        sendTo(shareCard(details).findViewById(R.id.lv_memberList), 1);
        follow(SingleChatActivity.class);
        assertTrue(lastText(u[1] + "double").startsWith("[名片]"));
        logOut();

        // B：名片气泡打开 C 的资料
        chatLogIn(B, false);
        Intent g = new Intent();
        g.putExtra("GROUP_ID", gid);
        // B taps the card bubble in the group chat's last row.
        lastRow(launch(GroupChatActivity.class, g)).findViewById(R.id.rl_cardReceive).performClick();
        Intent open = started();
        assertEquals(UserDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The card opens C's profile.
        assertEquals(u[2], open.getStringExtra("USER_ID"));
    }
}
