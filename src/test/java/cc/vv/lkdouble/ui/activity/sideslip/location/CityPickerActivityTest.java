/*
 * Exercises the city picker reached from the profile screen, with the AMap location client told
 * which place to report. One test locates a city, jumps through the side letter bar and searches
 * by pinyin. It then hands the chosen city back to the profile, which is expected to save it in
 * the store and in preferences. The other test starts with no place, so location fails; it checks
 * the empty search state and its clear button, then sets a place and retries from the first list
 * row.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.sideslip.location.adapter.CityListAdapter;
import cc.vv.lkdouble.ui.activity.sideslip.location.model.CityBean;
import cc.vv.lkdouble.ui.activity.sideslip.mine.PersonInfoActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityPickerActivityTest extends AppTestBase {

    private static final String PHONE = "13800000001";
    /**
     * Kept so that returnTo can deliver the picker's result to the screen that started it.
     */
    private PersonInfoActivity profile;

    @After
    public void noPlace() {
        // Resets the reported place after every test, so a test that sets none sees location fail.
        AMapLocationClient.setPlace(null, null);
    }

    /** 从侧栏进入个人资料，点地区打开城市选择 */
    private CityPickerActivity openPicker() {
        click(signIn(PHONE, "abc123"), R.id.ll_navi_top);
        profile = follow(PersonInfoActivity.class);
        click(profile, R.id.mov_address);
        return follow(CityPickerActivity.class);
    }

    /** 城市列表第一行（定位城市）显示的文字 */
    private static String located(CityPickerActivity c) {
        ListView list = c.findViewById(R.id.listview_all_city);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 of the full list holds the located city; its second child view is the text the
        // tests read.
        return ((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString();
    }

    /** 选中的城市交回个人资料 */
    private void returnTo(CityPickerActivity c) {
        ShadowActivity sc = shadowOf(c);
        assertTrue(c.isFinishing());
        // Robolectric does not route a finished activity's result to its caller, so the caller's
        // pending request is answered here with the code and data the picker set.
        shadowOf(profile).receiveResult(c.getIntent(), sc.getResultCode(), sc.getResultIntent());
    }

    @Test
    public void cityIsLocatedSearchedAndPickedForTheProfile() {
        AMapLocationClient.setPlace("杭州市", "西湖区");
        CityPickerActivity c = openPicker();
        assertTrue(waitFor(() -> "杭州".equals(located(c))));
        // 字母条：按下 H 跳到 H 组
        View bar = c.findViewById(R.id.side_letter_bar);
        // The bar is taken as 28 equal slots, two ahead of A–Z. H is index 7, so it falls in slot
        // 9, and the 0.5 aims at the slot's middle: for a 560-pixel bar, y = 560 × 9.5 / 28 = 190.
        float y = bar.getHeight() * (2 + 7 + 0.5f) / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        ListView list = c.findViewById(R.id.listview_all_city);
        // An always-true waitFor, used only for whatever pending work the call lets run before the
        // overlay and list position are read.
        waitFor(() -> true);
        assertEquals("H", ((TextView) c.findViewById(R.id.tv_letter_overlay)).getText().toString());
        int h = ((CityListAdapter) list.getAdapter()).getLetterPosition("H");
        // H's group must lie after the first rows at the top of the list, and the touch must have
        // scrolled it to the top.
        assertTrue(h > 2);
        assertEquals(h, list.getFirstVisiblePosition());
        assertTrue(((CityBean) list.getAdapter().getItem(h)).pinyin.startsWith("h"));
        // 搜索后点选
        type(c, R.id.et_search, "hang");
        ListView found = c.findViewById(R.id.listview_search_result);
        assertEquals(View.VISIBLE, found.getVisibility());
        int at = -1;
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            if ("杭州".equals(((CityBean) found.getAdapter().getItem(i)).name)) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        // Clicks by position with no view, which is enough for the list's item listener.
        found.performItemClick(null, at, at);
        returnTo(c);
        assertTrue(waitFor(() -> "杭州".equals(LkServer.store().byPhone(PHONE).address)));
        assertEquals("杭州", LKPrefUtils.getString("USER_AREA", ""));
        assertTrue(texts(profile).contains("杭州"));
    }

    @Test
    public void failedLocationRetriesAndUnknownSearchShowsEmpty() {
        CityPickerActivity c = openPicker();
        // This text is expected when location has failed.
        assertTrue(waitFor(() -> "定位失败，点击重试".equals(located(c))));
        type(c, R.id.et_search, "zzzz");
        assertEquals(View.VISIBLE, c.findViewById(R.id.empty_view).getVisibility());
        click(c, R.id.iv_search_clear);
        assertEquals(View.GONE, c.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.listview_search_result).getVisibility());
        // 重试定位，点定位到的城市
        AMapLocationClient.setPlace("大理白族自治州", "宾川县");
        ListView list = c.findViewById(R.id.listview_all_city);
        View row = list.getAdapter().getView(0, null, list);
        ((android.view.ViewGroup) row).getChildAt(1).performClick();
        assertTrue(waitFor(() -> "宾川".equals(located(c))));
        // The row view is built again because the first one still shows the old retry text.
        row = list.getAdapter().getView(0, null, list);
        ((android.view.ViewGroup) row).getChildAt(1).performClick();
        returnTo(c);
        assertTrue(waitFor(() -> "宾川".equals(LkServer.store().byPhone(PHONE).address)));
    }
}
