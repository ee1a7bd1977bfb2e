/*
 * Lists the users who received a red packet, one row per User. Each row shows the user's name, the
 * receive time as HH:mm and the amount followed by "元". The avatar is loaded from the remarks
 * field. The divider is hidden on the last row, and a marker is shown when isNewRecord is set.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.RPLuckDetialObj;
import cc.vv.lkdouble.ui.adapter.holder.ReceiveItemViewHolder;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * 红包领取人详情adapter
 */
public class RedPacketReceiveAdapter extends LKBaseAdapter<RPLuckDetialObj.RPLuckDetialInfo.UserList.User> {

    public RedPacketReceiveAdapter(ArrayList<RPLuckDetialObj.RPLuckDetialInfo.UserList.User> objList, Activity activity) {
        super(objList, activity);
    }

    /**
     * Turns epoch milliseconds into hour and minute in the device's default time zone, dropping
     * the date. For example, 3,600,000 in a UTC zone gives "01:00". The GregorianCalendar step
     * gives back the same instant that the Date held.
     */
    private String formatTime(Long longTime) {
        Date date = new Date(longTime);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(gc.getTime());
    }


    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(mActivity, R.layout.adpater_receive_rp_item, null);
        }
        ReceiveItemViewHolder holder = ReceiveItemViewHolder.bind(convertView);
        RPLuckDetialObj.RPLuckDetialInfo.UserList.User data = mObjList.get(position);
        holder.name.setText(data.userName);
        // redpaketTime is read as epoch milliseconds through Long.valueOf.
        holder.time.setText(formatTime(Long.valueOf(data.redpaketTime)));
        holder.money.setText(MoneyUtils.formatMoney(data.redpaketMoney) + "元");

        // The avatar URL comes from the user's remarks field, with the default avatar icon as the
        // fallback image option.
        LK.image().bind(holder.head, data.remarks, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        // Only the last row hides its divider, so no line is drawn below the final entry.
        if (position == mObjList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Both branches set the marker's visibility, because a recycled row may still show it from
        // an earlier item.
        if (data.isNewRecord){
            holder.optimum.setVisibility(View.VISIBLE);
        }else {
            holder.optimum.setVisibility(View.GONE);
        }

        return convertView;
    }
}
