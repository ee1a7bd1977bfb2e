/*
 * Drives the exchange screen end to end against the in-process server store. Each test signs in,
 * opens the exchange page from the main screen and works it through typed text and taps. A
 * redemption is observed through the result dialog it opens, whose list rows are flattened to
 * text, while balance changes are read straight from the user record in LkServer.store(). The
 * tests also follow the page's links to the redeemed-rewards list, the advert page and the rules
 * page, and check the extras those screens were started with.
 */
package cc.vv.lkdouble.ui.activity.sideslip.exchange;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExchangeActivityTest extends AppTestBase {

    private static final String PHONE = "13800000001";

    /**
     * Every test starts here with a fresh sign-in; follow is expected to return the activity that
     * the click started.
     */
    private static ExchangeActivity open() {
        RedPacketActivity main = signIn(PHONE, "abc123");
        click(main, R.id.ll_exchange);
        return follow(ExchangeActivity.class);
    }

    /** Submits the code and returns the result dialog it opens. */
    private static Dialog redeem(ExchangeActivity ex, String code) {
        // The previous latest dialog is kept so the wait below passes only once a new dialog has
        // appeared; without it, a dialog from an earlier redemption would satisfy the check at
        // once.
        Dialog before = ShadowDialog.getLatestDialog();
        type(ex, R.id.et_exchange, code);
        click(ex, R.id.tv_exchange);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds every row's view from the adapter rather than reading the visible children, so rows
     * off screen count too, and collects each row's texts in order.
     */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    @Test
    public void aGoodCodeCreditsTheBalanceShowsItsRewardsOnceAndIsListed() {
        ExchangeActivity ex = open();
        Dialog first = redeem(ex, "DOUBLE888");
        assertEquals("[现金卡, 现金5元, 经验卡, 经验20点]", rows(first.findViewById(R.id.lv_exchange_list)).toString());
        // The store keeps money in hundredths, so 500 matches the 现金5元 row; it is read before the
        // second code is redeemed.
        assertEquals(500, LkServer.store().byPhone(PHONE).money);
        first.findViewById(R.id.tv_commit).performClick();
        Dialog second = redeem(ex, "lucky2x");
        assertEquals("[双倍收益, 收益2倍]", rows(second.findViewById(R.id.lv_exchange_list)).toString());

        click(ex, R.id.ll_expandOption);
        ExchangeListActivity list = follow(ExchangeListActivity.class);
        ListView lv = list.findViewById(R.id.lv_exchange);
        // Three rows are expected, one per reward of the two codes, in the reverse of the order
        // the rewards appeared in the dialogs.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        List<String> rewards = new ArrayList<>();
        for (String t : rows(lv)) {
            // Keeps only reward titles: texts ending in 奖励 that are not the 恭喜 line, so other
            // texts in a row stay out of the comparison.
            if (t.endsWith("奖励") && !t.startsWith("恭喜")) {
                rewards.add(t);
            }
        }
        assertEquals("[2元收益奖励, 20点经验奖励, 5元现金奖励]", rewards.toString());
    }

    @Test
    public void theAdvertAndTheRulesOpenTheirPages() {
        ExchangeActivity ex = open();
        android.widget.ImageView advert = ex.findViewById(R.id.iv_exchange_advert);
        // the advert's picture replaces the layout's once the stand-in answered
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(advert.getDrawable()).getCreatedFromResId() != R.mipmap.icon_exchange_rp));
        click(ex, R.id.iv_exchange_advert);
        ADVWebViewActivity ad = follow(ADVWebViewActivity.class);
        assertEquals(ServerUrls.h5BaseUrl + "double/exchange/rule.html", ad.getIntent().getStringExtra("ADV_WEB_URL"));
        // ADV_LOCATION is passed as a string, not a number.
        assertEquals("2", ad.getIntent().getStringExtra("ADV_LOCATION"));
        click(ex, R.id.ll_exchange_rules);
        WebViewActivity rules = follow(WebViewActivity.class);
        // The rules link carries the stored token as a query parameter, with an empty string if
        // none is stored.
        assertEquals(ServerUrls.h5ExchangeRuleUrl + "?token=" + LKPrefUtils.getString("USER_TOKEN", ""), rules.getIntent().getStringExtra("H5_URL"));
    }

    @Test
    public void redeemingChecksTheCode() {
        ExchangeActivity ex = open();
        // The redeem button starts out not clickable, yet the click below still produces the
        // enter-a-code toast.
        assertTrue(!ex.findViewById(R.id.tv_exchange).isClickable());
        click(ex, R.id.tv_exchange);
        assertEquals("请输入兑换码", toast());
        Dialog unknown = redeem(ex, "NOPE");
        // The whole dialog text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(texts(unknown.getWindow().getDecorView()).toString(), texts(unknown.getWindow().getDecorView()).contains("兑换码无效"));
        redeem(ex, "DOUBLE888");
        // The second redemption of the same code gets the already-used message, and the balance
        // check after it shows the credit was applied only once.
        Dialog again = redeem(ex, "DOUBLE888");
        assertTrue(texts(again.getWindow().getDecorView()).contains("该兑换码已使用"));
        assertEquals(500, LkServer.store().byPhone(PHONE).money);
    }
}
