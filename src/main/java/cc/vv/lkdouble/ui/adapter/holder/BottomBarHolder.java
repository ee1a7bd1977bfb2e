/*
 * Binds the row's ll_bottom layout into a holder and keeps that holder in the row view's tag, so
 * repeated getHolder calls on one view return the same instance without injecting again.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class BottomBarHolder {

    @LKViewInject(R.id.ll_bottom)
    public LinearLayout bottomLayout;

    public BottomBarHolder(View view) {
        LK.view().inject(this, view);
    }

    /**
     * The view's tag must be empty or already a BottomBarHolder; any other object there makes the
     * cast throw ClassCastException.
     */
    public static BottomBarHolder getHolder(View view) {
        BottomBarHolder holder = (BottomBarHolder) view.getTag();
        if (null == holder) {
            holder = new BottomBarHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
