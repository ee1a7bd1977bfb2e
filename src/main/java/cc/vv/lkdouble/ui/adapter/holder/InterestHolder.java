/*
 * Holds a background layout and a content text for one row, injected by LK from the row view. The
 * private constructor forces use of getHolder, which injects once and stores the holder in the
 * view's tag.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class InterestHolder {

    @LKViewInject(R.id.rl_interest_content_background)
    public RelativeLayout contentBackground;
    @LKViewInject(R.id.tv_interest_content)
    public TextView content;

    private InterestHolder(View view) {
        LK.view().inject(this, view);
    }

    public static InterestHolder getHolder(View view) {
        InterestHolder holder = (InterestHolder) view.getTag();
        if (null == holder) {
            holder = new InterestHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
