/*
 * Fills rows of a redemption-detail list, one ExchangeDetail per row, and reuses recycled row
 * views through a holder cached in each view's tag. lpgetView inflates adapter_exchangelist only
 * when no view is passed in. It then picks the colour and three texts from the numeric redeemMode
 * and writes the formatted redemption date. The data list and activity are the inherited mObjList
 * and mActivity.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.ExchangeObj;
import cc.vv.lkdouble.utils.DateUtils;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 功能：兑换详情页
 */

public class ExchangeDetailAdapter extends LKBaseAdapter<ExchangeObj.Exchange.ExchangeDetail> {

    public ExchangeDetailAdapter(ArrayList<ExchangeObj.Exchange.ExchangeDetail> objList,
                                 Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = View.inflate(mActivity, R.layout.adapter_exchangelist, null);
        }

        // getHolder returns the holder already stored on a recycled view, so the field binding
        // runs once per inflated view.
        ExchangeDetailHolder holder = ExchangeDetailHolder.getHolder(contentView);
        ExchangeObj.Exchange.ExchangeDetail detail = mObjList.get(position);
        // redeemMode is a string parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException here. Codes 1 to 4 each set colour, title, amount line and
        // explanation together.
        switch (Integer.valueOf(mObjList.get(position).redeemMode)) {
            //设置兑换类型

            case 1:
                holder.typeNumText.setTextColor(mActivity.getResources().getColor(R.color.color_F76F6F));
                holder.rewardTypeText.setText("恭喜获得现金奖励!");
                // amount is concatenated as it stands, e.g. amount "5" gives "5元现金奖励".
                holder.typeNumText.setText(detail.amount+"元现金奖励");
                holder.detailText.setText("现金奖励直接放入账户余额中");
                break;
            case 2:
                holder.typeNumText.setTextColor(mActivity.getResources().getColor(R.color.color_60B8EC));
                holder.rewardTypeText.setText("恭喜获得经验奖励!");
                holder.typeNumText.setText(detail.amount+"点经验奖励");
                holder.detailText.setText("经验奖励直接计入经验值中");
                break;
            case 3:
                holder.typeNumText.setTextColor(mActivity.getResources().getColor(R.color.color_F5C637));
                holder.rewardTypeText.setText("恭喜获得收益卡!");
                holder.typeNumText.setText(detail.amount+"元收益奖励");
                holder.detailText.setText("收益奖励将在你的收益中体现");
                break;
            case 4:
                holder.typeNumText.setTextColor(mActivity.getResources().getColor(R.color.color_38CE46));
                holder.rewardTypeText.setText("恭喜获得经验卡!");
                holder.typeNumText.setText(detail.amount+"点经验奖励");
                holder.detailText.setText("经验奖励将在你的经验增加中体现");
                break;
        }

        // redeenDate is a string parsed with Long.valueOf, so it must hold a decimal integer; it
        // is formatted as year, month and day with Chinese unit characters.
        String yearStr = DateUtils.formatDate(Long.valueOf(detail.redeenDate), "yyyy年MM月dd日");
        holder.timeText.setText(yearStr);
        return contentView;
    }

    static class ExchangeDetailHolder {
        @LKViewInject(R.id.tv_type_num)
        private TextView typeNumText;

        @LKViewInject(R.id.tv_reward_type)
        private TextView rewardTypeText;

        @LKViewInject(R.id.tv_)
        private TextView detailText;

        @LKViewInject(R.id.tv_item_time)
        private TextView timeText;

        public ExchangeDetailHolder(View view) {
            LK.view().inject(this, view);
        }

        /**
         * The first call on a freshly inflated view finds no tag, builds a holder and stores it
         * with setTag; later calls on the same recycled view return that instance.
         */
        public static ExchangeDetailHolder getHolder(View view){
            ExchangeDetailHolder holder = (ExchangeDetailHolder) view.getTag();
            if (holder == null) {
                holder = new ExchangeDetailHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
