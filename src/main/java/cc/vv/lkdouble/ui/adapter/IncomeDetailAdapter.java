/*
 * Renders each income or expense record as a row of date, time, type icon with label, and amount.
 * The row view is inflated only when none is passed in, and an IncomeDetailHolder cached in the
 * view's tag supplies the five widgets. The string code subjects picks the icon and label among
 * ten types, and money is formatted by MoneyUtils behind a yuan sign. IncomeListAdapter builds one
 * of these for each date group's inner list.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.IncomeCurentYueDataList;
import cc.vv.lkdouble.utils.DateUtils;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 功能:收益列表适配器
 */

public class IncomeDetailAdapter extends LKBaseAdapter<IncomeCurentYueDataList> {

    public IncomeDetailAdapter(ArrayList<IncomeCurentYueDataList> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_incom_middle, null);
        }

        IncomeCurentYueDataList objList = mObjList.get(position);
        IncomeDetailHolder holder = IncomeDetailHolder.getHolder(contentView);

        // createDate is a string parsed with Long.valueOf, so it must hold a decimal integer. The
        // same value is formatted twice: as month/day for the date column and as 24-hour
        // hour:minute for the time column.
        String data = DateUtils.formatDate(Long.valueOf(objList.createDate), "MM/dd");
        String time = DateUtils.formatDate(Long.valueOf(objList.createDate), "HH:mm");

        holder.dateText.setText(data);
        holder.timeText.setText(time);

        // Putting the literal first keeps a null subjects from throwing. Codes 2 and 5 share the
        // icon_personal_rp icon but show different labels.
        if ("1".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_szmx_x);
            holder.typeText.setText("系统红包");
        } else if ("2".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_personal_rp);
            holder.typeText.setText("个人红包");
        } else if ("3".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_invitate_rp);
            holder.typeText.setText("邀请好友");
        } else if ("4".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_rank_rp);
            holder.typeText.setText("系统奖励");
        } else if ("5".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_personal_rp);
            holder.typeText.setText("发出红包");
        } else if ("6".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_spend_rp);
            // The label for code 6 carries two trailing spaces, and they are part of the displayed
            // text.
            holder.typeText.setText("提现  ");
        } else if ("7".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_fill_in_rp);
            holder.typeText.setText("完善资料");
        } else if ("8".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_exchange_rp);
            holder.typeText.setText("兑换奖励");
        } else if ("9".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_share_bill);
            holder.typeText.setText("分享收益");
        } else if ("10".equals(objList.subjects)) {
            holder.typeIcon.setImageResource(R.mipmap.icon_refund_bill);
            holder.typeText.setText("红包退回");
        }

        // Every subject code, code 6 included, gets the "¥" prefix in front of
        // MoneyUtils.formatMoney's result.
        holder.moneyText.setText("¥" + MoneyUtils.formatMoney(objList.money));
        return contentView;
    }

    static class IncomeDetailHolder {

        @LKViewInject(R.id.tv_data)
        private TextView dateText;

        @LKViewInject(R.id.tv_time)
        private TextView timeText;

        @LKViewInject(R.id.iv_type)
        private ImageView typeIcon;

        @LKViewInject(R.id.tv_trant)
        private TextView typeText;

        @LKViewInject(R.id.tv_nummoney)
        private TextView moneyText;


        public IncomeDetailHolder(View view) {
            LK.view().inject(this, view);
        }

        /**
         * Creates and tags a holder on the first call for a view, then returns the tagged one each
         * time that view is reused.
         */
        public static IncomeDetailHolder getHolder(View view) {
            IncomeDetailHolder holder = (IncomeDetailHolder) view.getTag();
            if (holder == null) {
                holder = new IncomeDetailHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
