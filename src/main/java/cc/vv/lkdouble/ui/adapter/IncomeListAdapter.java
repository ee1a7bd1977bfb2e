/*
 * Groups income records under date headers. Each IncomeDataList row shows its times string and
 * embeds an inner list whose adapter is an IncomeDetailAdapter over that row's detailList. Header
 * parts are shown or hidden by comparing a row's times with the previous row's.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.IncomeDataList;
import cc.vv.lkdouble.ui.adapter.holder.DateListHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * 功能:收益日期列表适配器
 */

public class IncomeListAdapter extends LKBaseAdapter<IncomeDataList> {

    public IncomeListAdapter(ArrayList<IncomeDataList> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_income_data, null);
        }

        DateListHolder holder = DateListHolder.getHolder(contentView);
        holder.dateTime.setText(mObjList.get(position).times);

        // Only the first row shows topView, and it shows its date with viewDetail hidden. For
        // times "03/01", "03/01", "03/02": row 1 hides viewDetail and the date as a repeat of row
        // 0, and row 2 shows both again.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.viewDetail.setVisibility(View.GONE);
            holder.dateTime.setVisibility(View.VISIBLE);
        } else if (position > 0) {
            holder.topView.setVisibility(View.GONE);
            if (mObjList.get(position).times.equals(mObjList.get(position - 1).times)) {
                holder.viewDetail.setVisibility(View.GONE);
                holder.dateTime.setVisibility(View.GONE);
            } else {
                holder.viewDetail.setVisibility(View.VISIBLE);
                holder.dateTime.setVisibility(View.VISIBLE);
            }
        }
        // A new IncomeDetailAdapter is created and set on every call, so a recycled row always
        // lists the current position's detailList.
        IncomeDetailAdapter adapter = new IncomeDetailAdapter(mObjList.get(position).detailList, mActivity);
        holder.outListView.setAdapter(adapter);

        return contentView;
    }


}
