/*
 * Fills a list of exchangeable cards, choosing name, amount text, badge visibility and background
 * image from the string redeemMode. A row view is inflated from adapter_item_exchance only when
 * none is passed in, and its ExchangeHolder comes from ExchangeHolder.getHolder. Each of the four
 * branches sets all four holder properties, so a reused view shows the new card's look rather than
 * a mix.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.ExchangeDataObj;
import cc.vv.lkdouble.ui.adapter.holder.ExchangeHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * 功能:兑换列表适配器
 */

public class ExchangeListAdapter extends LKBaseAdapter<ExchangeDataObj.ExchangeListObj> {

    public ExchangeListAdapter(ArrayList<ExchangeDataObj.ExchangeListObj> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_item_exchance, null);
        }

        ExchangeHolder holder = ExchangeHolder.getHolder(contentView);
        ExchangeDataObj.ExchangeListObj objList = mObjList.get(position);

        // Putting the literal first, as in "1".equals(...), means a null redeemMode falls through
        // every branch instead of throwing.
        if ("1".equals(objList.redeemMode)) {
            //兑换类型为现金的时候,背景改变
            holder.exchangeName.setText("现金卡");
            // Cash shows a whole amount in yuan, e.g. amount "20" gives "现金20元". The multiplier
            // cards below show amount as a factor, e.g. "收益2倍".
            holder.experienceNum.setText("现金"+objList.amount+"元");
            holder.exchangeBuff.setVisibility(View.GONE);
            holder.backgroundLayout.setBackgroundResource(R.mipmap.icon_shouyi_xianjin);
        } else if ("2".equals(objList.redeemMode)) {
            //兑换类型为经验
            holder.exchangeName.setText("经验卡");
            holder.experienceNum.setText("经验"+objList.amount+"点");
            holder.exchangeBuff.setVisibility(View.GONE);
            holder.backgroundLayout.setBackgroundResource(R.mipmap.icon_duihuan_shouyi);
        } else if ("3".equals(objList.redeemMode)) {
            holder.exchangeName.setText("双倍收益");
            holder.experienceNum.setText("收益"+objList.amount+"倍");
            // Only modes 3 and 4 show exchangeBuff; the cash and experience branches hide it
            // again on a recycled view.
            holder.exchangeBuff.setVisibility(View.VISIBLE);
            holder.backgroundLayout.setBackgroundResource(R.mipmap.icon_duihuan);
        } else if ("4".equals(objList.redeemMode)) {
            holder.exchangeName.setText("双倍经验");
            holder.experienceNum.setText("经验"+objList.amount+"倍");
            holder.exchangeBuff.setVisibility(View.VISIBLE);
            holder.backgroundLayout.setBackgroundResource(R.mipmap.icon_duihuan_jingyan);
        }

        return contentView;
    }
}
