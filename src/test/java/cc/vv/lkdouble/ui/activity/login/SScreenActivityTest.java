/*
 * Drives the splash screen through its timed steps. It waits for the advert image, then for the
 * skip area, and after a countdown the screen opens login, or the main screen when the
 * stored-login flag is set. The pause and resume tests check that leaving during the animation or
 * the countdown still leads on, and that login is started only once. Tapping the advert opens the
 * advert page and adds a click to the store, and back from that page goes where the splash would
 * have gone.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class SScreenActivityTest extends AppTestBase {

    @Test
    public void startShowsTheAdvertThenMovesOnToLogin() {
        SScreenActivity s = launch(SScreenActivity.class, null);
        waitFor(() -> s.findViewById(R.id.iv_splashAD).getVisibility() == android.view.View.VISIBLE);
        advance(2000);
        // After 2 s the skip area must be shown. The failure message lists the screen's texts.
        assertTrue(texts(s).toString(), s.findViewById(R.id.ll_go_over).isShown());
        advance(10000);
        follow(LoginActivity.class);
    }

    @Test
    public void leavingAndReturningDuringTheAnimationStillMovesOnToLogin() {
        ActivityController<SScreenActivity> c = Robolectric.buildActivity(SScreenActivity.class).setup();
        waitFor(() -> c.get().findViewById(R.id.iv_splashAD).getVisibility() == View.VISIBLE);
        // Pausing and resuming during the animation must not stop the later move to login.
        c.pause().resume();
        advance(12000);
        follow(LoginActivity.class);
    }

    @Test
    public void leavingAndReturningDuringTheCountdownOpensLoginOnce() {
        ActivityController<SScreenActivity> c = Robolectric.buildActivity(SScreenActivity.class).setup();
        waitFor(() -> c.get().findViewById(R.id.iv_splashAD).getVisibility() == View.VISIBLE);
        advance(2000);
        c.pause().resume();
        advance(12000);
        int logins = 0;
        // Counts every started LoginActivity intent, so a countdown that also ran again after
        // resume would show up as 2.
        for (android.content.Intent i; (i = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
            logins += i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    @Test
    public void startWithAStoredLoginOpensTheMainScreen() {
        LKPrefUtils.putBoolean("ISFRISTLOGIN", true);
        launch(SScreenActivity.class, null);
        advance(15000);
        assertTrue(waitFor(() -> true));
        follow(RedPacketActivity.class);
    }

    @Test
    public void tappingTheAdvertOpensItsPageCountsTheClickAndBackGoesToLogin() {
        ADVWebViewActivity page = openSplashAdvert();
        assertTrue(texts(page).contains("开屏广告"));
        // Only the end of the loaded URL is checked.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_all_rules)).getLastLoadedUrl().endsWith("double/reward/rule.html"));
        Store.Ad ad = LkServer.store().ads.get(0);
        // The click count reaches the store asynchronously, so it is polled.
        assertTrue(waitFor(() -> ad.clicks == 1));
        click(page, R.id.ll_back);
        assertTrue(page.isFinishing());
        follow(LoginActivity.class);
    }

    @Test
    public void backFromTheAdvertWithAStoredLoginGoesHome() {
        LKPrefUtils.putBoolean("ISFRISTLOGIN", true);
        ADVWebViewActivity page = openSplashAdvert();
        // The back key goes straight to onKeyDown, and with the stored-login flag set it must lead
        // to the main screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(RedPacketActivity.class);
    }

    private ADVWebViewActivity openSplashAdvert() {
        SScreenActivity s = launch(SScreenActivity.class, null);
        waitFor(() -> s.findViewById(R.id.iv_splashAD).getVisibility() == View.VISIBLE);
        click(s, R.id.iv_splashAD);
        // Tapping the advert must finish the splash screen.
        assertTrue(s.isFinishing());
        return follow(ADVWebViewActivity.class);
    }
}
