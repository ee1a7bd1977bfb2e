/*
 * Fills each row of a list of sent red-packet records. It reuses or inflates a row, then shows a
 * label chosen by the packet type code, the send time, the amount, and how many shares are still
 * unclaimed.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.SendRecordObj;
import cc.vv.lkdouble.ui.adapter.holder.LuckyRecordHolder;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class PacketRecordAdapter extends LKBaseAdapter<SendRecordObj.SendRecordInfo.SendRecordItem> {

    public PacketRecordAdapter(ArrayList sendRec, Activity activity) {
        super(sendRec, activity);


    }


    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when the list has none to reuse.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.adapter_packet_received_record, null);
        }
        LuckyRecordHolder holder = LuckyRecordHolder.getHolder(convertView);

        SendRecordObj.SendRecordInfo.SendRecordItem record = mObjList.get(position);

        // Type codes 1 to 4 each set their own label and hide the badge; any other code leaves
        // both as the reused row had them.
        if ("1".equals(record.paketType)) {
            holder.name.setText("系统红包");
            holder.isLucky.setVisibility(View.GONE);
        } else if ("2".equals(record.paketType)) {
            holder.name.setText("个人红包");
            holder.isLucky.setVisibility(View.GONE);
        } else if ("3".equals(record.paketType)) {
            holder.name.setText("拼手气红包");
            holder.isLucky.setVisibility(View.GONE);
        } else if ("4".equals(record.paketType)) {
            holder.name.setText("普通红包");
            holder.isLucky.setVisibility(View.GONE);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // handedTime holds epoch milliseconds as text, so Long.valueOf throws if it is not
        // numeric; the formatter turns the Long into text such as 03-05 14:20.
        String time = simpleDateFormat.format(Long.valueOf(record.handedTime));
        holder.time.setText(time);

        String s = MoneyUtils.formatMoney(record.paketMoney);
        holder.result.setText(s + "元");

        //记录红包的领取进度
        int remainServing = record.paketServings - record.shareServings;
        holder.rpRatio.setText(remainServing + "/" + record.paketServings);
        holder.rpRatio.setVisibility(View.VISIBLE);
        return convertView;
    }

}
