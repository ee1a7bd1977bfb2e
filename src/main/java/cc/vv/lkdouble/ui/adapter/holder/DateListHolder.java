/*
 * Holds a top view, a date text, a nested NoScrollListView and a detail view, injected by LK.
 * getHolder caches the holder in the view's tag so recycling skips injection.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.view.NoScrollListView;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 收支详情时间轴列表项
 */
public class DateListHolder {

    @LKViewInject(R.id.topview)
    public View topView;
    @LKViewInject(R.id.tv_date_time)
    public TextView dateTime;
    @LKViewInject(R.id.lv_out)
    public NoScrollListView outListView;
    @LKViewInject(R.id.viewdetail)
    public View viewDetail;

    /**
     * The constructor is public, so a caller may also build a holder directly without caching it
     * in the tag.
     */
    public DateListHolder(View view) {
        LK.view().inject(this,view);
    }

    public static DateListHolder getHolder(View view) {
        DateListHolder holder = (DateListHolder) view.getTag();
        if (null == holder) {
            holder = new DateListHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
