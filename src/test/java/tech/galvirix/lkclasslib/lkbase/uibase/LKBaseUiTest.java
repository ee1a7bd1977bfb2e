/*
 * Builds RecordActivity and checks what LKBaseActivity derives from its annotations: the content
 * layout, the injected list, and the item click and long-click handlers. It also checks the loader
 * overlay, which message 2 on mHandler hides and which the recording hooks leave alone. A second
 * test attaches a TextFragment and checks the same injection, click binding and handler dispatch
 * for LKBaseFragment.
 */
package tech.galvirix.lkclasslib.lkbase.uibase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tech.galvirix.lkclasslib.global.LKApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = LKApplication.class)
public class LKBaseUiTest {

    @Test
    public void annotatedScreenGetsLayoutFieldsItemHandlersAndLoader() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertTrue(activity.ready);
        assertEquals(2, activity.list.getAdapter().getCount());
        assertEquals("b", ((TextView) activity.list.getAdapter().getView(1, null, activity.list)).getText().toString());

        activity.list.performItemClick(null, 1, 1);
        assertEquals("b", activity.picked);
        // The listener returns onHold's true and records position 0, so a boolean handler's result
        // is passed back to the caller.
        assertTrue(activity.list.getOnItemLongClickListener().onItemLongClick(activity.list, null, 0, 0));
        assertEquals(0, activity.held);

        activity.showLoader();
        View content = activity.findViewById(android.R.id.content);
        // The loader is the second child of the content frame, after the list layout, because
        // initView adds it through setLoadRootView.
        View loader = ((android.view.ViewGroup) content).getChildAt(1);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // Message 2 hides the loader once the looper runs; it is not recorded in got.
        activity.handler().sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loader.getVisibility());
        // Neither 2 nor 0 reaches the recording hooks, since the first record is 500, and neither
        // message brings the loader back.
        activity.handler().sendEmptyMessage(0);
        activity.handler().sendEmptyMessage(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, activity.got.get(0).what);
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void fragmentGetsLayoutFieldClickAndHandler() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        RecordActivity.TextFragment fragment = new RecordActivity.TextFragment();
        // commitNow attaches the fragment at once, and the idle then dispatches the 42 that its
        // initData posts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = fragment.getView().findViewById(android.R.id.text1);
        assertEquals("fragment", text.getText().toString());
        text.performClick();
        assertSame(text, fragment.clicked);
        // Message 42 reaches dataUpdating, the only hook the fragment records.
        assertEquals(42, fragment.got.get(0).what);
    }
}
