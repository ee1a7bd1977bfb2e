/*
 * Holds the views of one row with an avatar, a name-and-time layout, a money text, and a praise
 * icon, count and layout, injected by LK from the row view. getHolder injects on a view's first
 * use and keeps the holder in the tag. It returns that holder on later calls.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

public class MoneyPraiseHolder {

    @LKViewInject(R.id.civ_avatar)
    public LKCircleImageView avatar;
    @LKViewInject(R.id.ll_name_time)
    public LinearLayout nameTimeLayout;
    @LKViewInject(R.id.adapter_tv_name)
    public TextView name;
    @LKViewInject(R.id.adapter_tv_time)
    public TextView time;
    @LKViewInject(R.id.adapter_tv_money)
    public TextView money;
    @LKViewInject(R.id.iv_adapter_praise)
    public ImageView praiseIcon;
    @LKViewInject(R.id.adapter_tv_praise)
    public TextView praise;
    @LKViewInject(R.id.ll_praise)
    public LinearLayout praiseLayout;

    private MoneyPraiseHolder(View view) {
        LK.view().inject(this, view);
    }

    /**
     * A tag that holds some other object makes the cast throw ClassCastException.
     */
    public static MoneyPraiseHolder getHolder(View view) {
        MoneyPraiseHolder holder = (MoneyPraiseHolder) view.getTag();
        if (null == holder) {
            holder = new MoneyPraiseHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
