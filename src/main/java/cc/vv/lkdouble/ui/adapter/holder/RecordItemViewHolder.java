/*
 * Holds the views of one row in a list of sent red packets: name, time, result, packet count, a
 * divider and a delete text. bind caches the holder in the row view's tag, so each inflated view
 * is injected once and every later bind returns the same holder.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 功能描述：发红包列表界面的 item 的 holder
 *
 */

public class RecordItemViewHolder {

    /**
     * 名称
     */
    @LKViewInject(R.id.tv_item_record_name)
    public TextView name;
    /**
     * 时间
     */
    @LKViewInject(R.id.tv_item_record_time)
    public TextView time;
    /**
     * 结果
     */
    @LKViewInject(R.id.tv_item_record_result)
    public TextView result;
    /**
     * 红包数量
     */
    @LKViewInject(R.id.tv_item_record_number)
    public TextView number;
    /**
     * Bound to v_item_record_division, not the v_line id used by the other row holders, so the row
     * layout must contain this id.
     */
    @LKViewInject(R.id.v_item_record_division)
    public View divider;
    /**
     * The delete text is part of the row layout itself.
     */
    @LKViewInject(R.id.tv_delete)
    public TextView delete;


    private RecordItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static RecordItemViewHolder bind(View view) {
        // Reads the cached holder. A tag of any other type would throw ClassCastException here.
        RecordItemViewHolder holder = (RecordItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new RecordItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
