/*
 * Creates friends on the test server, signs in and opens the friend list inside IMActivity. It
 * then checks the letter sections, the alphabet index, local search and where row clicks lead.
 * Sorting runs on a background thread, so each test waits until the rows and the index are laid
 * out before reading anything. The rows helper turns adapter views into "letter|nick" strings, so
 * order and section starts can be compared as one string.
 */
package cc.vv.lkdouble.ui.fragment.im;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.system.SystemChatActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleListFragmentTest extends AppTestBase {

    /** Each row as "letter|nick" (letter empty where the row continues a section). */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Starting at the header count skips the search header at position 0. Each view is built
        // fresh from the adapter, so a row does not need to be on screen to be read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView letter = row.findViewById(R.id.tv_position);
            out.add((letter.getVisibility() == View.VISIBLE ? letter.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.tv_userNick)).getText());
        }
        return out;
    }

    /**
     * Registers the phone, sets that user's nickname directly in the server store and links the
     * user to me; returns the friend's uid for later checks.
     */
    private static String friend(String me, String phone, String nick) {
        register(phone, "abc123");
        String uid = LkServer.store().byPhone(phone).uid;
        LkServer.store().users.get(uid).nickname = nick;
        befriend(me, uid);
        return uid;
    }

    private static void search(IMActivity im, String text) {
        type(im, R.id.et_searchContent, text);
        ((EditText) im.findViewById(R.id.et_searchContent)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void friendListWithItsAlphabetIndexAndLocalSearch() {
        register("13900000001", "abc123");
        String me = LkServer.store().byPhone("13900000001").uid;
        String zhang = friend(me, "13900000002", "张三");
        friend(me, "13900000003", "李四");
        friend(me, "13900000004", "李小龙");
        RedPacketActivity main = logIn("13900000001", "abc123");
        click(main, R.id.rl_msg);
        IMActivity im = follow(IMActivity.class);
        click(im, R.id.tv_circleList);
        ListView lv = im.findViewById(R.id.lv_memberList);
        View index = im.findViewById(R.id.aiv_alphaIndex);
        // 排序和索引在后台线程里建好后，字母索引才显示
        assertTrue(waitFor(() -> rows(lv).size() == 4 && index.isShown() && index.getHeight() > 0));
        // 小秘书 appears in its own X section even though the test never adds it; 李小龙 continues the L
        // section, so its letter is hidden.
        assertEquals("[L|李四, |李小龙, X|小秘书, Z|张三]", rows(lv).toString());
        // 点字母索引"Z"，列表跳到张三那一节
        index.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, index.getHeight() * 2.5f / 3, 0));
        advance(100);
        assertEquals("张三", ((cc.vv.lkdouble.bean.im.DoubleUserObjInfo) lv.getItemAtPosition(lv.getSelectedItemPosition())).nickname);

        // 按手机号(整号)和昵称(包含)搜索
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_search).performClick();
        ListView found = im.findViewById(R.id.lv_searchMemberList);
        // Ten digits match the start of every phone number yet find no one, so a phone search
        // needs the whole number.
        search(im, "1390000000");
        assertEquals("用户不存在", toast());
        search(im, "13900000002");
        // The replace removes a Z heading in case the single result shows one.
        assertEquals("[|张三]", rows(found).toString().replace("Z|", "|"));
        search(im, "李");
        assertEquals(2, found.getAdapter().getCount());
        // 点结果进用户详情
        shadowOf(found).performItemClick(0);
        assertEquals(UserDetailsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        click(im, R.id.tv_cancel);
        assertEquals(View.VISIBLE, im.findViewById(R.id.rl_root).getVisibility());

        // 点好友进详情，点小秘书进系统消息
        shadowOf(lv).performItemClick(4);
        assertEquals(zhang, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("USER_ID"));
        shadowOf(lv).performItemClick(3);
        assertEquals(SystemChatActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendWithoutNicknameIsListedLast() {
        register("13900000001", "abc123");
        String me = LkServer.store().byPhone("13900000001").uid;
        friend(me, "13900000002", "");
        friend(me, "13900000003", "李四");
        RedPacketActivity main = logIn("13900000001", "abc123");
        click(main, R.id.rl_msg);
        IMActivity im = follow(IMActivity.class);
        click(im, R.id.tv_circleList);
        ListView lv = im.findViewById(R.id.lv_memberList);
        View index = im.findViewById(R.id.aiv_alphaIndex);
        assertTrue(waitFor(() -> rows(lv).size() == 3 && index.isShown() && index.getHeight() > 0));
        // A friend with an empty nickname goes into a # section after every letter.
        assertEquals("[L|李四, X|小秘书, #|]", rows(lv).toString());
    }
}
