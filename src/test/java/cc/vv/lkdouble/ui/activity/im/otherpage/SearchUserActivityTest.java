/*
 * These tests cover finding a user by phone number, sending a friend request and approving it on
 * the other account. Afterwards both friend lists show the other user, and the search hides the
 * add button. The second test covers the search input and add-page checks: a blank query, an
 * unknown number, the user's own number, and a request to someone who is already a friend. query()
 * types the text and fires the keyboard's search action, which starts each search.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.im.IMActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchUserActivityTest extends AppTestBase {

    static final String A = "13900000001", B = "13900000002";

    /** The text views with this id in every row the list's adapter gives. */
    private static List<String> rows(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Rows that are null or lack the view are skipped, so the result can be shorter than
            // the adapter count.
            TextView t = row == null ? null : row.findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static SearchUserActivity search(IMActivity im, String query) {
        click(im, R.id.ll_moreOption);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_addFriend).performClick();
        SearchUserActivity s = follow(SearchUserActivity.class);
        query(s, query);
        return s;
    }

    private static void query(SearchUserActivity s, String text) {
        type(s, R.id.et_searchContent, text);
        ((EditText) s.findViewById(R.id.et_searchContent)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View addButton(Activity a, int pos) {
        ListView lv = a.findViewById(R.id.lv_userList);
        View row = lv.getAdapter().getView(pos, null, lv);
        // The add button inside the given row of the user list.
        return row.findViewById(R.id.tv_addUser);
    }

    @Test
    public void addAFriendBySearchAndTheOtherApproves() {
        // B signs in once so the account exists, then A signs in to do the search.
        String b = chatLogIn(B, true);
        logOut();
        String a = chatLogIn(A, true);
        SearchUserActivity s = search(launch(IMActivity.class, null), B);
        // The wait's result is not asserted; the next line needs row 0 to exist.
        waitFor(() -> ((ListView) s.findViewById(R.id.lv_userList)).getAdapter().getCount() == 1);
        addButton(s, 0).performClick();
        AddUserActivity add = follow(AddUserActivity.class);
        // The default greeting is "我是" followed by A's default nickname.
        assertEquals("我是用户0001", ((TextView) add.findViewById(R.id.et_searchContent)).getText().toString());
        click(add, R.id.tv_save);
        assertTrue(waitFor(add::isFinishing));
        assertEquals("发送成功,请耐心等待对方回应", toast());
        // Requests are keyed first by the recipient's uid and then by the sender's uid.
        assertEquals("我是用户0001", LkServer.store().requests.get(b).get(a));
        logOut();

        // B 收到请求(CMD "4")：红点，在"新的朋友"里接受(CMD "5")
        chatLogIn(B, false);
        IMActivity im = launch(IMActivity.class, null);
        // The red dot on the IM screen shows the pending request.
        assertTrue(waitFor(() -> im.findViewById(R.id.tv_notify).getVisibility() == View.VISIBLE));
        click(im, R.id.tv_circleList);
        ListView members = im.findViewById(R.id.lv_memberList);
        members.getAdapter().getView(0, null, members).findViewById(R.id.ll_friend).performClick();
        ApprovalListActivity approval = follow(ApprovalListActivity.class);
        ListView requests = approval.findViewById(R.id.lv_userList);
        assertTrue(waitFor(() -> requests.getAdapter().getCount() == 1));
        // The list's toString yields exactly one nickname in brackets, so there is exactly one
        // request row.
        assertEquals("[用户0001]", rows(requests, R.id.tv_userNick).toString());
        addButton(approval, 0).performClick();
        assertTrue(waitFor(() -> requests.getAdapter().getCount() == 0));
        // The friendship is stored in both directions as "x|y" keys.
        assertTrue(LkServer.store().friends.contains(a + "|" + b) && LkServer.store().friends.contains(b + "|" + a));
        // The still-open contacts list picks up the new friend.
        assertTrue(waitFor(() -> rows(members, R.id.tv_userNick).contains("用户0001")));
        logOut();

        // A 的好友列表里有 B，搜索时 B 不再有"添加"
        chatLogIn(A, false);
        IMActivity imA = launch(IMActivity.class, null);
        ListView mine = imA.findViewById(R.id.lv_memberList);
        assertTrue(waitFor(() -> rows(mine, R.id.tv_userNick).contains("用户0002")));
        SearchUserActivity again = search(imA, B);
        waitFor(() -> ((ListView) again.findViewById(R.id.lv_userList)).getAdapter().getCount() == 1);
        // A friend's search row hides the add button.
        assertEquals(View.GONE, addButton(again, 0).getVisibility());
    }

    @Test
    public void searchChecks() {
        chatLogIn(A, true);
        IMActivity im = launch(IMActivity.class, null);
        // 空白不发请求
        SearchUserActivity s = search(im, "  ");
        ListView lv = s.findViewById(R.id.lv_userList);
        advance(500);
        // A blank query leaves the list empty even after time is advanced.
        assertEquals(0, lv.getAdapter().getCount());
        // 查无此人
        query(s, "13911112222");
        // An unknown number shows a toast saying the user does not exist.
        assertTrue(waitFor(() -> "该用户不存在".equals(toast())));
        // 自己：没有"添加"
        query(s, A);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        // A search for one's own number shows the row without an add button.
        assertEquals(View.GONE, addButton(s, 0).getVisibility());
        // 已是好友时，添加页留在原处并提示
        register(B, "abc123");
        String me = LkServer.store().byPhone(A).uid, b = LkServer.store().byPhone(B).uid;
        // B is registered partway through the test and made A's friend directly in the store.
        befriend(me, b);
        Intent i = new Intent();
        i.putExtra("USER_ID", b);
        AddUserActivity add = launch(AddUserActivity.class, i);
        click(add, R.id.tv_save);
        assertTrue(waitFor(() -> "对方已经是你的好友".equals(toast())));
        // When the user is already a friend, the add page shows the toast and stays open.
        assertFalse(add.isFinishing());
    }
}
