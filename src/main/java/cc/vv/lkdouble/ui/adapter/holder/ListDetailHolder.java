/*
 * Holds a nested NoScrollListView and a detail view injected by LK. getHolder stores the holder in
 * the row view's tag so later calls on that view skip injection.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.view.NoScrollListView;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ListDetailHolder {

    @LKViewInject(R.id.lv_out)
    public NoScrollListView outListView;
    @LKViewInject(R.id.viewdetail)
    public View viewDetail;

    /**
     * The public constructor builds an uncached holder when called directly.
     */
    public ListDetailHolder(View view) {
        LK.view().inject(this,view);
    }

    public static ListDetailHolder getHolder(View view) {
        ListDetailHolder holder = (ListDetailHolder) view.getTag();
        if (null == holder) {
            holder = new ListDetailHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
