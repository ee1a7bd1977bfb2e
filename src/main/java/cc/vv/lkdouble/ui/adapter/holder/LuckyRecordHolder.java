/*
 * Holds the views of one record row: name, an is-lucky text, time, a ratio, a result and a
 * division view, all injected by LK. getHolder is the only way in because the constructor is
 * private. It injects once per view and caches the holder in the tag.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class LuckyRecordHolder {

    @LKViewInject(R.id.tv_item_record_name)
    public TextView name;
    @LKViewInject(R.id.tv_item_record_islucky)
    public TextView isLucky;
    @LKViewInject(R.id.tv_item_record_time)
    public TextView time;
    @LKViewInject(R.id.tv_rpRatio)
    public TextView rpRatio;
    @LKViewInject(R.id.tv_item_record_result)
    public TextView result;
    @LKViewInject(R.id.v_item_record_division)
    public View divisionView;

    private LuckyRecordHolder(View view) {
        LK.view().inject(this, view);
    }

    public static LuckyRecordHolder getHolder(View view) {
        LuckyRecordHolder holder = (LuckyRecordHolder) view.getTag();
        if (null == holder) {
            holder = new LuckyRecordHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
