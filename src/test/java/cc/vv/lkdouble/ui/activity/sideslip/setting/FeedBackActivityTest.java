/*
 * Drives the feedback screen from a signed-in main screen through settings and checks two
 * outcomes. When a request is accepted, the typed text and contact end up in the test server's
 * feedback store and the screen closes. When it is refused, a toast explains why, the screen stays
 * open and nothing is stored.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import org.junit.Test;

import java.util.Map;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackActivityTest extends AppTestBase {

    /**
     * Signs in, opens settings from the main screen and then feedback; each follow picks up the
     * activity the previous click started, so these steps must stay in this order.
     */
    private FeedBackActivity openFeedBack() {
        click(signIn("13800000001", "abc123"), R.id.ll_setting);
        click(follow(SettingActivity.class), R.id.iov_feedback);
        return follow(FeedBackActivity.class);
    }

    @Test
    public void feedbackWithTheTypedContactReachesTheServer() {
        FeedBackActivity f = openFeedBack();
        type(f, R.id.et_input, "红包打不开");
        // With five characters typed, the screen is expected to show 195.
        assertTrue(texts(f).contains("195"));
        type(f, R.id.et_input_telephone, "me@example.com");
        click(f, R.id.tv_save);
        assertTrue(f.isFinishing());
        // Finishing is already true right after the click, but the success toast is awaited rather
        // than read at once.
        assertTrue(waitFor(() -> f.getString(R.string.string_feed_commit_success).equals(toast())));
        Map<String, String> fb = LkServer.store().feedbacks.get(0);
        assertEquals("红包打不开", fb.get("comment"));
        assertEquals("me@example.com", fb.get("phone"));
        assertEquals("android", fb.get("osname"));
    }

    @Test
    public void emptyTextAndMalformedContactAreRefused() {
        FeedBackActivity f = openFeedBack();
        click(f, R.id.tv_save);
        assertEquals(f.getString(R.string.string_please_input_content), toast());
        type(f, R.id.et_input, "建议");
        // Five digits are not accepted as a contact, so the connection toast appears, the screen
        // stays open and the store stays empty.
        type(f, R.id.et_input_telephone, "12345");
        click(f, R.id.tv_save);
        assertEquals(f.getString(R.string.string__input_connection), toast());
        assertFalse(f.isFinishing());
        assertTrue(LkServer.store().feedbacks.isEmpty());
    }
}
