/*
 * Binds a user's past-period share-ranking rows, showing rank, share count and period number, and
 * cycles each row's text color through four colors by position. getView stores the bound holder in
 * viewHolder, and setViewColor colors that holder, so the color always applies to the row just
 * bound.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.PreviousRankObj;
import cc.vv.lkdouble.ui.adapter.holder.RankItemViewHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * 往期分享排行Adapter
 */

public class PreviousShareRankAdapter extends LKBaseAdapter<PreviousRankObj.PreviousRankInfo.PreviousRankItem>{
    /**
     * Holds the holder of the row most recently bound; setViewColor reads it.
     */
    private RankItemViewHolder viewHolder;

    public PreviousShareRankAdapter(ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem> mObjList, Activity mActivity) {
        super(mObjList, mActivity);
    }

    @Override
    protected View lpgetView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mActivity, R.layout.adapter_previous_lucky_rank, null);
        }
        viewHolder= RankItemViewHolder.bind(view);
        PreviousRankObj.PreviousRankInfo.PreviousRankItem item=mObjList.get(i);
        //排名 后台字段为bonus
        if(item.bonus==0){
            // The rank is carried in bonus; 0 is shown as "no rank".
            viewHolder.rank.setText("暂无排名");
        }else{
            viewHolder.rank.setText(item.bonus+"");
        }

        //分享数额
        if(item.shareMore==0){
            // A share count of 0 shows an encouragement text instead of the number.
            viewHolder.money.setText("继续努力");
        }else{
            viewHolder.money.setText(item.shareMore+"");
        }
        viewHolder.moneyExplain.setText("当期分享");
        viewHolder.order.setText("(第 "+item.periods+" 期)");
        //颜色
        int color;
        // The position modulo 4 picks the color. For example, i = 3 gives the fourth color and i =
        // 4 starts again with the first.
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
     * Must follow a bind in the same getView call, since it colors the holder stored there.
     */
    public void setViewColor(int color){
        viewHolder.rank.setTextColor(color);
        viewHolder.money.setTextColor(color);
        viewHolder.rankExplain.setTextColor(color);
        viewHolder.moneyExplain.setTextColor(color);
        viewHolder.order.setTextColor(color);
    }
}
