/*
 * Holds the views of one row in a list of people who received a red packet: avatar, nickname,
 * time, amount, best-luck label and a divider. bind stores the holder in the row view's tag on
 * first use, so later binds on a recycled view skip injection and return it.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

/**
 * 功能描述：红包领取列表界面的 item 的 holder
 *
 */

public class ReceiveItemViewHolder {

    /**
     * 头像
     */
    @LKViewInject(R.id.iv_receive_item_head)
    public LKCircleImageView head;
    /**
     * 昵称
     */
    @LKViewInject(R.id.tv_receive_item_name)
    public TextView name;
    /**
     * 时间
     */
    @LKViewInject(R.id.tv_receive_item_time)
    public TextView time;
    /**
     * 收到的钱数
     */
    @LKViewInject(R.id.tv_receive_item_money)
    public TextView money;
    /**
     * 是否是手气最佳
     */
    @LKViewInject(R.id.tv_receive_item_optimum)
    public TextView optimum;

    /**
     * Bound to the v_line id, the same id the join-request row holder uses for its divider.
     */
    @LKViewInject(R.id.v_line)
    public View divider;

    private ReceiveItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ReceiveItemViewHolder bind(View view) {
        // Returns early with the cached holder. A tag of another type would make this cast throw
        // ClassCastException.
        ReceiveItemViewHolder holder = (ReceiveItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new ReceiveItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
