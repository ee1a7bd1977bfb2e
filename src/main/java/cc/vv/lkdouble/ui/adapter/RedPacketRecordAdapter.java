/*
 * Shows received red packet records. The name label is chosen by the record's type, and the lucky
 * marker is visible only for type "3". The time is shown as MM-dd HH:mm, and the amount is
 * formatted by MoneyUtils and followed by "元".
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.ReceiveRecordObj;
import cc.vv.lkdouble.ui.adapter.holder.LuckyRecordHolder;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class RedPacketRecordAdapter extends LKBaseAdapter<ReceiveRecordObj.ReceiveRecordInfo.ReceiveRecordItem> {
    public RedPacketRecordAdapter(ArrayList objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(mActivity, R.layout.adapter_packet_received_record, null);
        }
        LuckyRecordHolder holder = LuckyRecordHolder.getHolder(convertView);
        ReceiveRecordObj.ReceiveRecordInfo.ReceiveRecordItem recordItem = mObjList.get(position);
        // Putting the literal first in equals makes these checks safe when type is null. Type "1"
        // shows a fixed system label, while types "2" to "4" show the sender's userName.
        if ("1".equals(recordItem.type)) {
            holder.name.setText("系统红包");
            holder.isLucky.setVisibility(View.GONE);
        } else if ("2".equals(recordItem.type)) {
            holder.name.setText(recordItem.userName);
            holder.isLucky.setVisibility(View.GONE);
        } else if ("3".equals(recordItem.type)) {
            holder.name.setText(recordItem.userName);
            holder.isLucky.setVisibility(View.VISIBLE);
        } else if ("4".equals(recordItem.type)) {
            holder.name.setText(recordItem.userName);
            holder.isLucky.setVisibility(View.GONE);
        }
        // SimpleDateFormat.format accepts a Long as epoch milliseconds. For example, a value taken
        // on 5 March at 14:07 local time becomes "03-05 14:07".
        String timeStr = new SimpleDateFormat("MM-dd HH:mm").format(Long.valueOf(recordItem.redpaketTime));
        holder.time.setText(timeStr);
        String moneyStr = MoneyUtils.formatMoney(recordItem.redpaketMoney);
        holder.result.setText(moneyStr + "元");
        return convertView;
    }
}
