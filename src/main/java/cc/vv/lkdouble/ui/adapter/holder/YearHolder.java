/*
 * Holds the single year text of one row, injected by LK from the row view. getHolder creates the
 * holder on first use and caches it in the view's tag for recycled rows.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class YearHolder {
    @LKViewInject(R.id.tv_year)
    public TextView yearView;

    private YearHolder(View view) {
        LK.view().inject(this, view);
    }

    public static YearHolder getHolder(View view) {
        YearHolder holder = (YearHolder) view.getTag();
        if (null == holder) {
            holder = new YearHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
