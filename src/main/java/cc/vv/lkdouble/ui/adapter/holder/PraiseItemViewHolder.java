/*
 * Holds the views of one row in a praise list: an avatar, a name-and-order layout with its two
 * texts, an amount, and a praise count with its icon and layout. bind creates the holder on a
 * view's first use and saves it in the view tag, so repeated binds on a recycled row reuse the
 * already-injected fields.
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

public class PraiseItemViewHolder {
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

    private PraiseItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static PraiseItemViewHolder bind(View view) {
        // The cast fails with ClassCastException if something else put a different object into
        // this view's tag.
        PraiseItemViewHolder holder = (PraiseItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new PraiseItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
