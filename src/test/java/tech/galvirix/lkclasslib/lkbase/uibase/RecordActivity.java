/*
 * Serves as the screen for both LKBaseUiTest and LKRequestTest. LKBaseActivity injects list from
 * its annotation before initView runs, and initView gives it a two-name adapter and a loader
 * overlay. Each of the three message hooks first runs the base behaviour and then saves a copy, so
 * got lists messages in dispatch order. handler() exposes mHandler for tests to post to or pass to
 * request helpers, and TextFragment plays the same role for LKBaseFragment.
 */
package tech.galvirix.lkclasslib.lkbase.uibase;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import tech.galvirix.lkclasslib.lkbase.uibase.activity.LKBaseActivity;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.lkbase.uibase.fragment.LKBaseFragment;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * A plain screen of the tests' own: framework list layout, annotated item handlers,
 * and a record of every message its handler dispatched (copied, as dispatched messages are recycled).
 */
@LKContentView(android.R.layout.list_content)
public class RecordActivity extends LKBaseActivity {
    /**
     * Oldest record first; LKRequestTest removes records from the front as it reads them.
     */
    public final ArrayList<Message> got = new ArrayList<>();
    public boolean ready;
    public String picked;
    /**
     * Starts at -1 so that a long-click at position 0 can be told from no long-click.
     */
    public int held = -1;
    @LKViewInject(android.R.id.list)
    public ListView list;

    /**
     * Exposes the base class's protected mHandler.
     */
    public Handler handler() {
        return mHandler;
    }

    @Override
    protected void initView() {
        // list is already injected when this runs; the adapter gets a resizable copy of a and b.
        list.setAdapter(new NamesAdapter(new ArrayList<>(Arrays.asList("a", "b")), this));
        setLoadRootView(android.R.drawable.alert_dark_frame, 100);
    }

    @Override
    protected void initData() {
        // True only if initView set the adapter before this ran, which records the order of the
        // two hooks.
        ready = list.getAdapter() != null;
    }

    /**
     * Bound by the base class from the annotation even though it is private; its parameters match
     * OnItemClickListener.onItemClick.
     */
    @LKEvent(value = android.R.id.list, type = AdapterView.OnItemClickListener.class)
    private void onPick(AdapterView<?> parent, View view, int position, long id) {
        picked = (String) parent.getItemAtPosition(position);
    }

    /**
     * The same binding for long-clicks, written with an id array; the true return becomes the
     * listener's result.
     */
    @LKEvent(value = {android.R.id.list}, type = AdapterView.OnItemLongClickListener.class)
    private boolean onHold(AdapterView<?> parent, View view, int position, long id) {
        held = position;
        return true;
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // Message.obtain(msg) copies the message because the looper recycles the original after
        // dispatch, which would clear what and obj.
        got.add(Message.obtain(msg));
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        got.add(Message.obtain(msg));
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        got.add(Message.obtain(msg));
    }

    /**
     * The base adapter keeps the list as mObjList and the activity as mActivity, both used by
     * lpgetView.
     */
    public static class NamesAdapter extends LKBaseAdapter<String> {
        NamesAdapter(ArrayList<String> names, RecordActivity activity) {
            super(names, activity);
        }

        @Override
        protected View lpgetView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView.
            TextView text = new TextView(mActivity);
            text.setText(mObjList.get(position));
            return text;
        }
    }

    /**
     * Takes its layout from initFragmentView instead of an annotation; the text view is still
     * injected and the click handler still bound.
     */
    public static class TextFragment extends LKBaseFragment {
        public final ArrayList<Message> got = new ArrayList<>();
        public View clicked;
        @LKViewInject(android.R.id.text1)
        private TextView text;

        @Override
        protected int initFragmentView() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView() {
            text.setText("fragment");
        }

        @Override
        protected void initData() {
            // Posted from initData so the test can see the fragment's handler route 42 to
            // dataUpdating.
            mHandler.sendEmptyMessage(42);
        }

        /**
         * With no type given, the annotation binds a plain click listener, and the clicked view is
         * passed in.
         */
        @LKEvent(android.R.id.text1)
        private void hit(View view) {
            clicked = view;
        }

        /**
         * Unlike the activity's hooks, this one skips the super call and only records.
         */
        @Override
        protected void dataUpdating(Message msg) {
            got.add(Message.obtain(msg));
        }
    }
}
