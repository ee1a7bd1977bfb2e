/*
 * Shared base for Robolectric screen tests of the app. Before each test it starts LkServer, resets
 * its store, empties EMChatService and clears two SDK singletons. After each test it drains
 * LKHttpManager's pool and the main looper so that late replies do not land in the next test.
 * launch, follow, click, type and texts drive screens the way a user would, while register,
 * befriend and token work directly on LkServer's store and feed the sign-in helpers that end on
 * RedPacketActivity.
 */
package cc.vv.lkdouble;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMChatService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's screen tests: the backend stand-in runs in-process on 8088 with fresh state,
 * the chat stand-in is emptied, and screens are driven as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        // start runs before reset, so reset always acts on a running server. EMChatService.reset
        // clears chat state that would otherwise carry over between tests in the same process.
        LkServer.start();
        LkServer.reset();
        EMChatService.reset();
        // 进程级单例记着上一个测试的应用（Context、数据库），每个测试重新取
        org.robolectric.util.ReflectionHelpers.setStaticField(tech.galvirix.lk_mobile_sdk.account.manager.AccountManager.class, "instance", null);
        // Cleared for the same reason as AccountManager's instance above.
        org.robolectric.util.ReflectionHelpers.setStaticField(tech.galvirix.lk_mobile_sdk.persondata.PersonDatabase.class, "instance", null);
    }

    /** Lets the requests still under way answer now, not in the next test. */
    @After
    public void idle() {
        // Reads LKHttpManager's private static POOL. The wait ends when no task is active or
        // queued, or after ten seconds, and the looper is idled between checks so callbacks from
        // finished requests run.
        java.util.concurrent.ThreadPoolExecutor pool = org.robolectric.util.ReflectionHelpers.getStaticField(
                tech.galvirix.lkclasslib.http.xhttp.LKHttpManager.class, "POOL");
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // A final idle runs callbacks that were posted after the last check.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, letting the HTTP threads answer, until the condition holds (or 10 s pass). */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because the HTTP work runs on real threads. An idle
        // with no duration runs only tasks that are already due.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The condition is checked right after each idle, so one that already holds returns
            // true without any sleep.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false, the same result as a timeout.
                return false;
            }
        }
        return false;
    }

    /** Brings the stand-in back up with the state it had (start() would reseed it). */
    public static void restart(cc.vv.lkdouble.server.Store kept) {
        LkServer.start();
        // Replaces whatever start seeded by setting LkServer's static db to the kept store. This
        // lets a test stop the server, restart it, and still see users it registered earlier.
        org.robolectric.util.ReflectionHelpers.setStaticField(LkServer.class, "db", kept);
    }

    /** Lets the app's clock run on by ms, running what falls due. */
    public static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs everything due in that span. For
        // example, advance(1500) runs a task delayed by 1 s but not one delayed by 2 s.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts an activity the way the app's intent would, and lets it settle. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup drives create, start, postCreate, resume and visible, and the extra idle then runs
        // whatever those steps posted.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Waits for the next activity started from the app, then launches it with that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls) {
        // A one-element array so the lambda can hand back the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each call removes an intent from the application's started queue. Intents for other
            // classes that come before the wanted one are discarded and cannot be followed
            // afterwards.
            while (i != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        // If no matching intent appears within ten seconds, the test fails with the expected class
        // name.
        if (next[0] == null) {
            throw new AssertionError("not started: " + cls.getSimpleName());
        }
        return launch(cls, next[0]);
    }

    /** The last toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text on the screen, in view order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        // Starts at the activity window's decor view, so dialogs, which have their own windows,
        // are not included.
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    /** Every visible text under the view (a dialog's decor view, a list row), in view order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree. The ancestors above the
        // starting view are not checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. The order is depth-first, with each parent before its children
        // and children taken by index.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Calls the stand-in as the app does (POST form, or GET when form is null) and returns the reply's body. */
    public static String call(String url, String form) {
        try {
            // One connection per call. A non-null form, even an empty one, sets doOutput and so
            // sends a POST, while null sends a GET. Form values are sent exactly as given, without
            // URL encoding.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // The body is decoded as UTF-8. Any IOException, including the one getInputStream
            // throws for an HTTP error status, becomes an IllegalStateException.
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user on the stand-in (code, then register, as the register screens send them). */
    public static void register(String phone, String password) {
        // Reads the code from the data field of the JSON reply and posts it along with account and
        // password. The register reply itself is not checked.
        String code = new com.google.gson.JsonParser().parse(call(ServerUrls.userSendCodeUrl + "/" + phone + "/save", null))
                .getAsJsonObject().get("data").getAsString();
        call(ServerUrls.userRegistUrl, "account=" + phone + "&password=" + password + "&code=" + code);
    }

    /** Registers the user, logs in through the login screen and returns the main screen it opens. */
    public static RedPacketActivity signIn(String phone, String password) {
        register(phone, password);
        return logIn(phone, password);
    }

    /** Logs an already registered user in through the login screen and returns the main screen it opens. */
    public static RedPacketActivity logIn(String phone, String password) {
        // Fills in both fields and taps login. follow then waits up to ten seconds for
        // RedPacketActivity to be started and fails the test otherwise.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login);
        return follow(RedPacketActivity.class);
    }

    /** Signs a user in through the app (registering first when asked) and waits for its chat login; returns the uid. */
    public static String chatLogIn(String phone, boolean registerFirst) {
        if (registerFirst) {
            // Every user here shares one fixed password, so the logIn path only works for phones
            // registered earlier in the same test.
            signIn(phone, "abc123");
        } else {
            logIn(phone, "abc123");
        }
        // Read from the app's preferences after login. The expected chat account is this id with
        // "double" appended, so uid 42 expects 42double.
        String uid = tech.galvirix.lkclasslib.common.util.LKPrefUtils.getString("USER_ID", "");
        if (!waitFor(() -> (uid + "double").equals(com.hyphenate.chat.EMClient.getInstance().getCurrentUser()))) {
            throw new AssertionError("no chat login for " + phone);
        }
        return uid;
    }

    /** The stand-in's login token of this user. */
    public static String token(String uid) {
        // The tokens map goes from token to uid, so this is a linear reverse search. If a user has
        // several tokens, any one of them may be returned, and null means the user has none.
        for (java.util.Map.Entry<String, String> e : LkServer.store().tokens.entrySet()) {
            if (e.getValue().equals(uid)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Makes a a friend of each of the others on the stand-in (both ways). */
    public static void befriend(String a, String... others) {
        for (String f : others) {
            // Friendships are stored as ordered pairs joined by |, so both directions are added.
            // For example, befriend("1", "2") adds 1|2 and 2|1.
            LkServer.store().friends.add(a + "|" + f);
            LkServer.store().friends.add(f + "|" + a);
        }
    }

    /** Logs out the way the app does (chat logout, back to the login screen). */
    public static void logOut() {
        // Uses the app's own chat logout, and follow then requires the app to return to
        // LoginActivity.
        cc.vv.lkdouble.lib.chat.ImAccountHelper.getInstance().logout(true);
        follow(LoginActivity.class);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing id fails with its resource entry name instead of a NullPointerException.
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        // Idles so that work posted by the click handler runs before the caller inspects the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text directly, so no key events or input method are simulated. A view that is not a
     * TextView fails with a ClassCastException.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
