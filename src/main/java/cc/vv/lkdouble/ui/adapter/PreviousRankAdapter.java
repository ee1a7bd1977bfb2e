/*
 * Binds a user's past-period ranking rows, showing rank, profit and period number, and cycles each
 * row's text color through four colors by position. getView stores the bound holder in viewHolder,
 * and setViewColor then colors that holder. setViewColor therefore acts on whichever row was bound
 * last.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.PreviousRankObj;
import cc.vv.lkdouble.ui.adapter.holder.RankItemViewHolder;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * 往期排行Adapter
 */

public class PreviousRankAdapter extends LKBaseAdapter<PreviousRankObj.PreviousRankInfo.PreviousRankItem>{
    /**
     * Holds the holder of the row most recently bound; setViewColor reads it.
     */
    private RankItemViewHolder viewHolder;

    public PreviousRankAdapter(ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem> mObjList, Activity mActivity) {
        super(mObjList, mActivity);
    }

    @Override
    protected View lpgetView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mActivity, R.layout.adapter_previous_lucky_rank, null);
        }
        viewHolder= RankItemViewHolder.bind(view);

        PreviousRankObj.PreviousRankInfo.PreviousRankItem item=mObjList.get(i);
        //排名
        if(item.bonus==0){
            // A bonus of 0 is shown as "no rank" rather than as the number 0.
            viewHolder.rank.setText("暂无排名");
        }else{
            viewHolder.rank.setText(item.bonus+"");
        }
        //盈利
        if(item.userBenefit==0d){
            // Zero profit shows an encouragement text instead of an amount; the value is compared
            // as a double with 0d.
            viewHolder.money.setText("继续努力");
        }else{
            viewHolder.money.setText(MoneyUtils.formatMoney(item.userBenefit)+"元");
        }
        viewHolder.moneyExplain.setText("当期收益");
        viewHolder.order.setText("(第 "+item.periods+" 期)");
        //颜色
        int color;
        // The position modulo 4 picks the color: row 6 gives 2, the third color. List positions
        // are never negative, so one of the four cases always runs.
        switch (i%4){
            case 0:
                color=mActivity.getResources().getColor(R.color.color_F16868);
                setViewColor(color);
                break;
            case 1:
                color=mActivity.getResources().getColor(R.color.color_F2D077);
                setViewColor(color);
                break;
            case 2:
                color=mActivity.getResources().getColor(R.color.color_549DD5);
                setViewColor(color);
                break;
            case 3:
                color=mActivity.getResources().getColor(R.color.color_BD84E3);
                setViewColor(color);
                break;
        }

        return view;
    }

    /**
     * Must follow a bind in the same getView call, since it colors the five text views of the
     * holder stored there.
     */
    public void setViewColor(int color){
        viewHolder.rank.setTextColor(color);
        viewHolder.money.setTextColor(color);
        viewHolder.rankExplain.setTextColor(color);
        viewHolder.moneyExplain.setTextColor(color);
        viewHolder.order.setTextColor(color);
    }
}
