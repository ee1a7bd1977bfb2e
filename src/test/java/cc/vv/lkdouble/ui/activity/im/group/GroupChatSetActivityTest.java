/*
 * These Robolectric tests drive the group chat settings screen end to end against the in-process
 * store from LkServer.store(). They cover renaming, the avatar upload, adding and removing
 * members, ownership transfer, the mute, pin and nickname switches, and leaving or dissolving a
 * group. Every test must call group() first, because it fills the shared uids and gid that chat(),
 * settings() and the store checks read. To check a change from another member's side, a test calls
 * logOut and chatLogIn for that member and then reopens the screens. Assertions on the store are
 * made only after waitFor has seen the change land.
 */
package cc.vv.lkdouble.ui.activity.im.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupChatSetActivityTest extends AppTestBase {

    /**
     * Phone numbers used to sign in; the lowercase fields below hold the matching store uids.
     */
    private static final String A = "13900000001", B = "13900000002", C = "13900000003", D = "13900000004";
    /**
     * Shared by the helpers and overwritten by each group() call, so a test must call group()
     * before it uses chat() or settings().
     */
    private static String a, b, c, d, gid;

    /** A (logged in) owns a group with B (and C when asked); C and D are A's friends. */
    private static void group(boolean withC) throws Exception {
        // Only B, C and D are registered in this loop; A's uid comes from chatLogIn on the next
        // step.
        for (String p : new String[]{B, C, D}) {
            register(p, "abc123");
        }
        a = chatLogIn(A, true);
        Store s = LkServer.store();
        b = s.byPhone(B).uid;
        c = s.byPhone(C).uid;
        d = s.byPhone(D).uid;
        // The nicknames are set straight on the store so that notices show known names: C's "长长"
        // appears in the invite notice, while D keeps the default name that shows there as
        // "用户0004".
        s.users.get(b).nickname = "宝宝";
        s.users.get(c).nickname = "长长";
        befriend(a, b, c, d);
        // The group is created as A through the server URL with A's token; userIds is a comma
        // list, so withC sends "b,c" and gives three members (A, B, C), while without C there are
        // two (A, B).
        call(ServerUrls.imCreateGroupUrl, "token=" + token(a) + "&userId=" + a + "&userIds=" + b + (withC ? "," + c : ""));
        // Takes the first key, which relies on this call having made the only group in the store.
        gid = s.groups.keySet().iterator().next();
    }

    private static GroupChatActivity chat() {
        Intent i = new Intent();
        i.putExtra("GROUP_ID", gid);
        return launch(GroupChatActivity.class, i);
    }

    /**
     * Settings can only be opened from a chat: tap the expand option, follow the new activity,
     * then wait until its root view is shown before the caller reads any of its fields.
     */
    private static GroupChatSetActivity settings() {
        click(chat(), R.id.ll_expandOption);
        GroupChatSetActivity set = follow(GroupChatSetActivity.class);
        assertTrue(waitFor(() -> set.findViewById(R.id.ll_rootView).isShown()));
        return set;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waiting until RenameActivity is finishing ensures the save has completed before the caller
     * checks the store.
     */
    private static void rename(Activity set, int option, String text) {
        click(set, option);
        RenameActivity r = follow(RenameActivity.class);
        type(r, R.id.et_showContent, text);
        click(r, R.id.tv_save);
        assertTrue(waitFor(r::isFinishing));
    }

    /** The chat's messages (notices draw their own text, so the messages are read). */
    private static List<String> messages(Activity chat) {
        ListView lv = chat.findViewById(R.id.lv_chatList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each item is cast to an EMMessage with a text body; an item with any other body type
            // would throw ClassCastException.
            out.add(((EMTextMessageBody) ((EMMessage) lv.getAdapter().getItem(i)).getBody()).getMessage());
        }
        return out;
    }

    /**
     * A linear search for the uid's position; the uid must be in the adapter, because the loop has
     * no upper bound of its own.
     */
    private static int row(ListView lv, String uid) {
        for (int i = 0; ; i++) {
            if (uid.equals(((DoubleUserObjInfo) lv.getAdapter().getItem(i)).uid)) {
                return i;
            }
        }
    }

    private static View listRow(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        // A negative pos counts from the end, so -1 with 5 items gives position 4; a null
        // convertView makes the adapter build a fresh row from its current data.
        return lv.getAdapter().getView(pos < 0 ? lv.getAdapter().getCount() + pos : pos, null, lv);
    }

    private static void pick(Activity list, String uid) {
        ListView lv = list.findViewById(R.id.lv_memberList);
        shadowOf(lv).performItemClick(row(lv, uid));
    }

    private static void option(Activity set, int id) {
        // The switch is the iv_setOption image inside the option row; advance(100) then lets the
        // toggle's follow-up work run before callers check any views.
        set.findViewById(id).findViewById(R.id.iv_setOption).performClick();
        advance(100);
    }

    @Test
    public void groupInfoChangesReachTheOtherMembers() throws Exception {
        // Two members, A and B.
        group(false);
        GroupChatSetActivity set = settings();
        rename(set, R.id.imsov_setGroupNick, "吃货群");
        rename(set, R.id.imsov_userNick, "老大");
        assertEquals("吃货群", LkServer.store().groups.get(gid).name);
        assertEquals("老大", LkServer.store().groups.get(gid).members.get(a));
        assertTrue(texts(set).containsAll(List.of("吃货群", "老大")));
        // 头像：选好的图先上传，再存到群上
        new File(AppConfig.IMAGE_CACHE_DIR).mkdirs();
        // A three-byte file is written at the image cache path; the broadcast then makes the
        // settings screen upload it, and the wait ends once the group's avatar holds an uploaded
        // "files/" path.
        Files.write(new File(AppConfig.IMAGE_CACHE_DIR, AppConfig.DOUBLE_IMAGE_FILE_NAME).toPath(), new byte[]{1, 2, 3});
        set.sendBroadcast(new Intent("BROADCAST_IMAGE_UPSUCCESS"));
        assertTrue(waitFor(() -> LkServer.store().groups.get(gid).avatar.contains("files/")));
        // 加人：点"+"，选 C 和 D（B 已在群里，点了不算）
        GridView grid = set.findViewById(R.id.nsgv_chatMember);
        // With 2 members the grid has 4 cells: two avatars, then "+" at position 2 and "-" at 3,
        // as the clicks below rely on.
        assertEquals(4, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(2);
        MemberSelectActivity select = follow(MemberSelectActivity.class);
        ListView lv = select.findViewById(R.id.lv_memberList);
        // 选中状态在后台线程里建好，首行有了字母才算完
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3 && ((DoubleUserObjInfo) lv.getAdapter().getItem(0)).firstAlpha != null));
        // B is already a member, so tapping B does not count; the counter reads 2/198 because the
        // cap is 200 minus the group's 2 current members, leaving 198.
        pick(select, b);
        pick(select, c);
        pick(select, d);
        assertEquals("(2/198)确定", text(select, R.id.tv_commit));
        click(select, R.id.tv_commit);
        // Once committed, the group holds A, B, C and D.
        assertTrue(waitFor(() -> LkServer.store().groups.get(gid).members.size() == 4));
        // 移人：点"-"，选 D
        shadowOf((GridView) settings().findViewById(R.id.nsgv_chatMember)).performItemClick(5);
        GroupMemberListActivity remove = follow(GroupMemberListActivity.class);
        pick(remove, d);
        click(remove, R.id.tv_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> "移除群成员成功".equals(toast())));
        assertEquals(3, LkServer.store().groups.get(gid).members.size());
        // 转让给 B
        click(settings(), R.id.imsov_permissionToTransfer);
        // In transfer mode a single pick opens the confirm dialog directly; there is no save tap.
        pick(follow(GroupMemberListActivity.class), b);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> "权限转让成功".equals(toast())));
        assertEquals(b, LkServer.store().groups.get(gid).owner);
        // A must log out before B signs in below.
        logOut();

        // B：群组列表是新名字，群聊里有各条变更，成了群主
        chatLogIn(B, false);
        GroupListActivity list = launch(GroupListActivity.class, null);
        assertTrue(waitFor(() -> texts(list).contains("吃货群")));
        String shown = messages(chat()).toString();
        // The rename notice uses A's default name, because A's group nickname "老大" was set after
        // the rename; the avatar notice came later, so it already uses "老大".
        assertTrue(shown, shown.contains("\"用户0001\"已将群昵称修改为\"吃货群\""));
        assertTrue(shown, shown.contains("\"老大\"已将群头像修改"));
        assertTrue(shown, shown.contains("老大邀请长长、用户0004加入了群聊"));
        assertTrue(shown, shown.contains("你已成为新的群主"));
        // As the new owner, B's button reads dissolve rather than the member's leave label checked
        // in leaveAndDissolve.
        assertEquals("解散群组", text(settings(), R.id.tv_exitGroup));
    }

    @Test
    public void muteTopAndMemberNicknames() throws Exception {
        // Two members, A and B.
        group(false);
        logOut();
        // B 在群里说话，A 之后又和 C 单聊
        chatLogIn(B, false);
        GroupChatActivity bChat = chat();
        type(bChat, R.id.et_chatContent, "我是宝宝");
        click(bChat, R.id.tv_send);
        logOut();
        chatLogIn(A, false);
        // The one-second advance lets A's later single chat with C count as newer, so C's
        // conversation is row 0 in the list.
        advance(1000);
        Intent i = new Intent();
        i.putExtra("USER_ID", c);
        i.putExtra("USER_NICK", "长长");
        SingleChatActivity single = launch(SingleChatActivity.class, i);
        type(single, R.id.et_chatContent, "在吗");
        click(single, R.id.tv_send);
        IMActivity im = launch(IMActivity.class, null);
        // Conversation list row 0 is the single chat with C.
        assertEquals("长长", ((TextView) listRow(im, R.id.lv_chatList, 0).findViewById(R.id.tv_userNick)).getText().toString());
        GroupChatActivity chat = chat();
        // The group chat's last row is B's message, which shows B's nickname.
        TextView nick = listRow(chat, R.id.lv_chatList, -1).findViewById(R.id.tv_userNick);
        assertTrue(nick.isShown() || nick.getVisibility() == View.VISIBLE);
        assertEquals("宝宝", nick.getText().toString());

        click(chat, R.id.ll_expandOption);
        GroupChatSetActivity set = follow(GroupChatSetActivity.class);
        assertTrue(waitFor(() -> set.findViewById(R.id.ll_rootView).isShown()));
        // The three switches are mute, pin to top and show-member-nicknames, which starts on, so
        // this tap hides nicknames in the still-open chat.
        option(set, R.id.imsov_soundOff);
        option(set, R.id.imsov_imUp);
        option(set, R.id.imsov_showMemberNick);
        assertEquals(View.GONE, listRow(chat, R.id.lv_chatList, -1).findViewById(R.id.tv_userNick).getVisibility());
        // 会话列表：群置顶、免打扰
        View top = listRow(im, R.id.lv_chatList, 0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_groupTag).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_disturbState).getVisibility());
        assertFalse(listRow(im, R.id.lv_chatList, 1).findViewById(R.id.iv_disturbState).getVisibility() == View.VISIBLE);
        // 再进设置，开关记得状态；关掉置顶，群回到第二
        GroupChatSetActivity again = settings();
        assertTrue(again.findViewById(R.id.imsov_soundOff).findViewById(R.id.iv_setOption).isSelected());
        assertFalse(again.findViewById(R.id.imsov_showMemberNick).findViewById(R.id.iv_setOption).isSelected());
        // Turning the pin off returns the list to recency order, so C's chat is row 0 again.
        option(again, R.id.imsov_imUp);
        assertEquals("长长", ((TextView) listRow(im, R.id.lv_chatList, 0).findViewById(R.id.tv_userNick)).getText().toString());
    }

    @Test
    public void leaveAndDissolve() throws Exception {
        // Three members: A, B and C.
        group(true);
        logOut();
        // C 开着群聊
        chatLogIn(C, false);
        // C's chat activity is kept open; the check at the end looks for the dissolve dialog on
        // it.
        GroupChatActivity cChat = chat();
        logOut();
        // B 退群
        chatLogIn(B, false);
        GroupChatSetActivity set = settings();
        assertEquals("退出群组", text(set, R.id.tv_exitGroup));
        // Only the owner sees the group-name option, so it is hidden for B.
        assertFalse(set.findViewById(R.id.imsov_setGroupNick).isShown());
        click(set, R.id.tv_exitGroup);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(waitFor(() -> !LkServer.store().groups.get(gid).members.containsKey(b)));
        advance(600);
        // Once B has left, B's local conversation for the group is gone.
        assertNull(EMClient.getInstance().chatManager().getConversation(gid));
        GroupListActivity list = launch(GroupListActivity.class, null);
        assertTrue(waitFor(() -> list.findViewById(R.id.ll_noData).isShown()));
        logOut();
        // A 解散
        chatLogIn(A, false);
        click(settings(), R.id.tv_exitGroup);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // For the owner the same button dissolves the group, and the dialog text asks for
        // confirmation.
        assertEquals("确定解散该群吗?", ((TextView) confirm.findViewById(R.id.tv_clearDes)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        assertTrue(waitFor(() -> !LkServer.store().groups.containsKey(gid)));
        logOut();
        // C 上线：开着的群聊弹"已解散"
        chatLogIn(C, false);
        advance(2000);
        Dialog gone = null;
        // Finds the dialog showing on cChat: each dialog's context is unwrapped through its base
        // contexts until it reaches cChat or is not a ContextWrapper, and the last match wins. If
        // none match, gone stays null and the assertion below fails.
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            Context ctx = x.getContext();
            while (ctx instanceof ContextWrapper && ctx != cChat) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
            gone = x.isShowing() && ctx == cChat ? x : gone;
        }
        assertEquals("该群已被群主解散", ((TextView) gone.findViewById(R.id.tv_clearDes)).getText().toString());
        gone.findViewById(R.id.tv_ok).performClick();
        // Confirming the dialog finishes the dissolved group's chat.
        assertTrue(cChat.isFinishing());
    }

    @Test
    public void removeKeepsTwoMembersAndNamesAreLimited() throws Exception {
        group(true);
        GroupChatSetActivity set = settings();
        // With 3 members the grid holds three avatars, "+" at 3 and "-" at 4.
        shadowOf((GridView) set.findViewById(R.id.nsgv_chatMember)).performItemClick(4);
        GroupMemberListActivity remove = follow(GroupMemberListActivity.class);
        pick(remove, c);
        // Even one pick among three members gives the minimum-members toast and leaves save
        // unclickable.
        assertEquals("群成员不得少于2人", toast());
        assertFalse(remove.findViewById(R.id.tv_save).isClickable());
        // 群名最多 20 字，我的群昵称最多 11 字
        click(set, R.id.imsov_setGroupNick);
        EditText name = follow(RenameActivity.class).findViewById(R.id.et_showContent);
        // 21 characters are inserted and only 20 are kept, which shows the group-name length cap.
        name.getText().insert(0, "一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(20, name.length());
        click(set, R.id.imsov_userNick);
        EditText nick = follow(RenameActivity.class).findViewById(R.id.et_showContent);
        // 12 characters are inserted and 11 are kept, which shows the cap on the user's own group
        // nickname.
        nick.getText().insert(0, "一二三四五六七八九十一二");
        assertEquals(11, nick.length());
    }
}
