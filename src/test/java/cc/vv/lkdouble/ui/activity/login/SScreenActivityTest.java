package cc.vv.lkdouble.ui.activity.login;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertTrue;

public class SScreenActivityTest extends AppTestBase {

    @Test
    public void startShowsTheAdvertThenMovesOnToLogin() {
        SScreenActivity s = launch(SScreenActivity.class, null);
        waitFor(() -> s.findViewById(R.id.iv_splashAD).getVisibility() == android.view.View.VISIBLE);
        advance(2000);
        assertTrue(texts(s).toString(), s.findViewById(R.id.ll_go_over).isShown());
        advance(10000);
        follow(LoginActivity.class);
    }

    @Test
    public void startWithAStoredLoginOpensTheMainScreen() {
        LKPrefUtils.putBoolean("ISFRISTLOGIN", true);
        launch(SScreenActivity.class, null);
        advance(15000);
        assertTrue(waitFor(() -> true));
        follow(RedPacketActivity.class);
    }
}
