/*
 * Robolectric run that launches SScreenActivity and then follows up to five screens, each one
 * started by the previous. For each screen it waits until the window is showing and runs two
 * simulated seconds. It then prints the class name and the visible texts, and runs thirteen more
 * seconds so that delayed navigation fires. Finally it builds the next started activity that names
 * a component.
 */
package cc.vv.lkdouble;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cc.vv.lkdouble.ui.activity.login.SScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README: mvn -B test -Dtest=AppStart): Robolectric creates
 * RedPacketApplication and launches SScreenActivity with the server stand-in up, then follows each
 * screen the app opens, printing it with its visible texts.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity a = launch(SScreenActivity.class, null);
        // The limit of five ends the run even if screens keep opening, and a screen that starts
        // nothing ends it early.
        for (int i = 0; i < 5 && a != null; i++) {
            final Activity shown = a;
            waitFor(() -> false == shown.isFinishing() && shown.getWindow().getDecorView().isShown());
            advance(2000);
            System.out.println("== " + a.getClass().getSimpleName() + " " + texts(a));
            advance(13000);
            waitFor(() -> true);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component cannot be built into an activity, so they are drained
            // until one names a component or the queue is empty.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            a = next == null ? null : Robolectric.buildActivity(loadClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent i) {
        try {
            // Loads the component's class name from the test classpath, and a name that does not
            // load fails the run.
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
