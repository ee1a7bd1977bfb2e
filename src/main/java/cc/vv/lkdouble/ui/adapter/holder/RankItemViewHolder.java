/*
 * Caches the five text views of one rank-list row: rank, money, their two explanation texts and
 * order. bind runs injection only when the row view's tag is still null and otherwise returns the
 * holder already stored there.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class RankItemViewHolder {
    @LKViewInject(R.id.tv_rank)
    public TextView rank;
    @LKViewInject(R.id.tv_money)
    public TextView money;
    @LKViewInject(R.id.tv_rank_explain)
    public TextView rankExplain;
    @LKViewInject(R.id.tv_money_explain)
    public TextView moneyExplain;
    @LKViewInject(R.id.tv_order)
    public TextView order;


    private RankItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static RankItemViewHolder bind(View view) {
        // Any non-null tag is assumed to be this holder type; another type would throw on the
        // cast.
        RankItemViewHolder holder = (RankItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new RankItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
