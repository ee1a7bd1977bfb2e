/*
 * Shows city search results in a list, one TextView row per city holding only its name. The
 * adapter keeps its own copy of the list, filled by the constructor or replaced by setData, so
 * later edits to the caller's list show only after setData runs again. getCity lets a click
 * handler turn a row position back into its CityBean.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.vv.lkdouble.ui.activity.sideslip.location.model.CityBean;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 城市搜索结果
 */
public class CitySearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter owns this list, and only its contents change; the reference itself is never
     * replaced.
     */
    private List<CityBean> cities = new ArrayList<CityBean>();

    public CitySearchAdapter(Context context, List<CityBean> cities) {
        this.context = context;
        if (cities != null) {
            // A null list leaves the adapter empty rather than failing.
            this.cities.addAll(cities);
        }
    }

    public void setData(List<CityBean> cities) {
        this.cities.clear();
        this.cities.addAll(cities);
        // Clearing, then copying, then notifying makes the ListView rebuild its rows from the new
        // contents.
        notifyDataSetChanged();
    }

    public CityBean getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView = (TextView) convertView;
        // A view is built and styled only when there is no recycled one; a recycled view already
        // has its padding, size and colour, so only the text is set below.
        if (nameView == null) {
            nameView = new TextView(context);
            int padding = LKCommonUtils.dip2px(context, 15);
            nameView.setPadding(padding, padding, padding, padding);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nameView.setTextColor(Color.parseColor("#323232"));
        }
        nameView.setText(cities.get(position).name);
        return nameView;
    }
}
