/*
 * Shows interest tags as text chips whose look follows each InterestBean's isChose flag. A row is
 * inflated only when none is passed in, and its InterestHolder comes from InterestHolder.getHolder
 * on that view.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.InterestBean;
import cc.vv.lkdouble.ui.adapter.holder.InterestHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class InterestAdapter extends LKBaseAdapter<InterestBean> {

private int itemWidth;

private int itemHeight;

    public InterestAdapter(ArrayList<InterestBean> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = View.inflate(mActivity, R.layout.adpter_interest_content_item, null);
        }

        InterestBean interestBean = mObjList.get(position);

        final InterestHolder holder = InterestHolder.getHolder(contentView);
        holder.content.setText(interestBean.dictValue);

        // Chosen chips get shape_rinterest_solid_background with white text, others
        // shape_rinterest_stock_background with color_ED6D71 text. Both branches set background
        // and colour, so a recycled chip never keeps the other state.
        if (interestBean.isChose) {
            holder.content.setBackgroundResource(R.drawable.shape_rinterest_solid_background);
            holder.content.setTextColor(mActivity.getResources().getColor(R.color.color_FFFFFF));
        } else {
            holder.content.setBackgroundResource(R.drawable.shape_rinterest_stock_background);
            holder.content.setTextColor(mActivity.getResources().getColor(R.color.color_ED6D71));
        }
        return contentView;
    }


}
