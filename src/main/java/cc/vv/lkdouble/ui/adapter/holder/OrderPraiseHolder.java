/*
 * Holds the views of one row with an avatar, a name-and-order layout, an amount, a praise sum, and
 * a praise icon and layout, injected by LK from the row view. getHolder stores the holder in the
 * view's tag so later calls on a recycled row reuse it.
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

public class OrderPraiseHolder {

    @LKViewInject(R.id.civ_adapter_avatar)
    public LKCircleImageView avatar;
    @LKViewInject(R.id.ll_name_order)
    public LinearLayout nameOrderLayout;
    @LKViewInject(R.id.tv_adapter_name)
    public TextView name;
    @LKViewInject(R.id.tv_adapter_order)
    public TextView order;
    @LKViewInject(R.id.tv_adapter_amount)
    public TextView amount;
    @LKViewInject(R.id.tv_adapter_praise_sum)
    public TextView praiseSum;
    @LKViewInject(R.id.iv_adapter_praise)
    public ImageView praiseIcon;
    @LKViewInject(R.id.ll_adapter_prise)
    public LinearLayout praiseLayout;

    private OrderPraiseHolder(View view) {
        LK.view().inject(this,view);
    }

    /**
     * The constructor is private, so this is the only entry point; a tag of another type fails the
     * cast.
     */
    public static OrderPraiseHolder getHolder(View view){
        OrderPraiseHolder holder = (OrderPraiseHolder) view.getTag();
        if (null == holder){
            holder = new OrderPraiseHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
