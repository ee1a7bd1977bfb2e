/*
 * Covers the interest picker, reached both after login and from the profile. The grid must first
 * finish loading nine items, and each tap toggles a choice. The confirm button saves the chosen
 * ids to the store as a comma list and saves their names to preferences. loaded waits for the grid
 * to fill, and chosen reads which items render in white text. The tests also cover the five-item
 * limit, skipping, an empty choice, and a token made stale by a second login, which sends the user
 * back to login.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.sideslip.mine.PersonInfoActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterestAtivityTest extends AppTestBase {

    @Test
    public void atMostFiveCanBeChosenASixthGivesItsMessageAndSkipGoesOn() {
        signIn("13800000001", "abc123");
        InterestAtivity a = launch(InterestAtivity.class, null);
        GridView grid = loaded(a);
        // Six taps on positions 0 to 5. The sixth is refused with the limit message, which leaves
        // five chosen.
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多选择5个兴趣", toast());
        assertEquals(5, chosen(grid).size());
        // Tapping 0 again deselects it, then 7 is added, leaving positions 1, 2, 3, 4 and 7, which
        // are saved as "102,103,104,105,108".
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 7, 7);
        click(a, R.id.tv_interest_btn);
        follow(RedPacketActivity.class);
        Store.User u = LkServer.store().byPhone("13800000001");
        assertEquals("102,103,104,105,108", u.interest);
        assertEquals("美食、电影、音乐、运动、摄影", LKPrefUtils.getString("USER_INTEREST", ""));

        // On a second open the button shows the skip label, and saving through tv_save leaves the
        // stored list unchanged.
        InterestAtivity skip = launch(InterestAtivity.class, null);
        assertTrue(texts(skip).contains("跳过"));
        click(skip, R.id.tv_save);
        follow(RedPacketActivity.class);
        assertEquals("102,103,104,105,108", u.interest);
    }

    @Test
    public void editFromTheProfileMarksTheSavedOnesAndSavesTheNewChoice() {
        for (String phone : new String[]{"13800000001", "13900000002"}) {
            signIn(phone, "abc123");
            InterestAtivity first = launch(InterestAtivity.class, null);
            loaded(first).performItemClick(null, 0, 0);
            loaded(first).performItemClick(null, 5, 5);
            click(first, R.id.tv_interest_btn);
            follow(RedPacketActivity.class);
            PersonInfoActivity profile = launch(PersonInfoActivity.class, null);
            // Positions 0 and 5 appear on the profile as their two names joined by the list mark.
            assertTrue(texts(profile).contains("旅游、读书"));
            click(profile, R.id.mov_interest);
            InterestAtivity edit = follow(InterestAtivity.class);
            GridView grid = loaded(edit);
            assertEquals(List.of("旅游", "读书"), chosen(grid));
            // Deselects 0 and adds 8, leaving positions 5 and 8, which are stored as "106,109".
            grid.performItemClick(null, 0, 0);
            grid.performItemClick(null, 8, 8);
            click(edit, R.id.tv_save);
            assertTrue(edit.isFinishing());
            assertTrue(waitFor(() -> "106,109".equals(LkServer.store().byPhone(phone).interest)));
            // The edit screen's result intent is handed to the profile through receiveResult,
            // after which the profile must show the new names.
            shadowOf(profile).receiveResult(new Intent(profile, InterestAtivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
            assertTrue(texts(profile).contains("读书、购物"));
            launch(RedPacketActivity.class, null);
            // Opening the main screen after an edit must not overwrite the saved interests, so 500
            // ms of real time passes before the check.
            long settled = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > settled);
            assertEquals("106,109", LkServer.store().byPhone(phone).interest);
        }
    }

    @Test
    public void anEmptyChoiceIsRefusedAndAStaleTokenLogsOutToLogin() {
        signIn("13800000001", "abc123");
        InterestAtivity a = launch(InterestAtivity.class, null);
        loaded(a);
        click(a, R.id.tv_interest_btn);
        assertEquals("请至少选择一个兴趣", toast());
        assertFalse(a.isFinishing());

        // A second login through the API issues a new token, which leaves the token stored in the
        // app stale.
        call(cc.vv.lkdouble.api.ServerUrls.userLoginUrl, "account=13800000001&password=abc123");
        launch(InterestAtivity.class, null);
        assertTrue(waitFor(() -> "登录已过期，请重新登录".equals(toast())));
        follow(LoginActivity.class);
        assertFalse(LKPrefUtils.getBoolean("ISFRISTLOGIN", false));
        // With the stored-login flag cleared, the splash screen must end on login once its delays
        // have passed.
        launch(SScreenActivity.class, null);
        advance(15000);
        follow(LoginActivity.class);
    }

    private static GridView loaded(Activity a) {
        GridView grid = a.findViewById(R.id.gv_interest);
        assertTrue(waitFor(() -> grid.getCount() == 9));
        return grid;
    }

    /** The names the grid shows as chosen (white text on the filled tag). */
    private static List<String> chosen(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_interest_content);
            // Chosen items are drawn in opaque white text, and any other colour counts as not
            // chosen.
            if (t.getCurrentTextColor() == 0xFFFFFFFF) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }
}
