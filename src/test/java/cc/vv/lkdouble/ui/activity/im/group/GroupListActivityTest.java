/*
 * One test opens the group list from the IM screen's contacts tab, first with no groups to see the
 * empty view, then after two groups are created through the server URL. Each list row's name must
 * match a store group, and tapping it must open GroupChatActivity with that group's id and title.
 * The loop pairs store iteration order with adapter positions, so it relies on the list showing
 * groups in that same order.
 */
package cc.vv.lkdouble.ui.activity.im.group;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.im.IMActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupListActivityTest extends AppTestBase {

    @Test
    public void groupListOpensEachGroupsChat() {
        register("13900000002", "abc123");
        register("13900000003", "abc123");
        String a = chatLogIn("13900000001", true);
        Store s = LkServer.store();
        String token = token(a);
        String b = s.byPhone("13900000002").uid, c = s.byPhone("13900000003").uid;
        IMActivity im = launch(IMActivity.class, null);
        // The contacts tab's member list has the header holding ll_group at row 0.
        click(im, R.id.tv_circleList);
        ListView members = im.findViewById(R.id.lv_memberList);
        // 没有群时是空页
        members.getAdapter().getView(0, null, members).findViewById(R.id.ll_group).performClick();
        GroupListActivity empty = follow(GroupListActivity.class);
        assertTrue(waitFor(() -> empty.findViewById(R.id.ll_noData).isShown()));

        // Two groups are made: A with B, and A with B and C.
        call(ServerUrls.imCreateGroupUrl, "token=" + token + "&userId=" + a + "&userIds=" + b);
        call(ServerUrls.imCreateGroupUrl, "token=" + token + "&userId=" + a + "&userIds=" + b + "," + c);
        // The list is opened again after the groups are made, so it loads the new groups.
        members.getAdapter().getView(0, null, members).findViewById(R.id.ll_group).performClick();
        GroupListActivity list = follow(GroupListActivity.class);
        ListView lv = list.findViewById(R.id.lv_groupList);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        int i = 0;
        for (Store.Group g : s.groups.values()) {
            assertEquals(g.name, ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_groupNick)).getText().toString());
            // i is advanced only after the click, so each iteration checks and taps the same
            // position.
            shadowOf(lv).performItemClick(i++);
            GroupChatActivity chat = follow(GroupChatActivity.class);
            assertEquals(g.id, chat.getIntent().getStringExtra("GROUP_ID"));
            assertEquals(g.name, ((TextView) chat.findViewById(R.id.tv_describeTitle)).getText().toString());
        }
    }
}
