/*
 * Renders income and spending records as list rows. Each row has a month heading, a sign-prefixed
 * amount, an icon and label chosen by the record's subjects code, and a day label with a time. The
 * month label of every bound position is stored in monthLabels. A row's heading is hidden when its
 * label matches the one stored for the row above, so consecutive records of one month share a
 * single heading.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.BillDetailObj;
import cc.vv.lkdouble.ui.adapter.holder.IncomeRecordHolder;
import cc.vv.lkdouble.utils.DateUtils;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class BillDetailAdapter extends
		LKBaseAdapter<BillDetailObj.BillObj.DetailList> {
	/**
	 * Month label per list position, filled as rows are bound and read back for the previous
	 * position.
	 */
	private HashMap<Integer, String> monthLabels = new HashMap<Integer, String>();
	public BillDetailAdapter(
			ArrayList<BillDetailObj.BillObj.DetailList> data,
			Activity activity) {
		super(data, activity);
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_bill_detail_item, null);
		}
		IncomeRecordHolder holder = IncomeRecordHolder
				.getHolder(convertView);
		BillDetailObj.BillObj.DetailList dListObj = mObjList.get(position);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String[]  ary1 = format.format(dListObj.createDate).split("-");
		
		String year = ary1[0];
		String month = ary1[1];
		String[] ary2 = format.format(System.currentTimeMillis()).split("-");
		
		String year2 = ary2[0];
		String month2 = ary2[1];
		String data = "";
		// Labels come from comparing the record's yyyy and MM with the current ones. The current
		// month gives 本月 (this month), another month of this year gives a form like 03月, and
		// another year gives the full yyyy年MM月 form; MM keeps its leading zero.
		if(year2.equals(year)){
			if(month2.equals(month)){
				 data = "本月";
			}else{
				data = month +"月";
			}
		}else{
			data = year+"年" + month+"月";
		}
		monthLabels.put(position, data);
		
		String dateString = DateUtils.getDayLabel(dListObj.createDate);
		String time = "";
		// Records labelled today or yesterday show the hour and minute; older ones show month and
		// day.
		if("昨天".equals(dateString) || "今天".equals(dateString)){//今天 ，昨天
			time = DateUtils.formatDate(dListObj.createDate, "HH:mm");
		}else{
			time = DateUtils.formatDate(dListObj.createDate, "MM-dd");
		}
			
		//时间和键值对同步
		 
		holder.recordData.setText(monthLabels.get(position));
		
		// The first row always shows its heading. Later rows swap the heading for a divider line
		// when their month equals the previous position's.
		if(position == 0){
			holder.recordData.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
		}else if(monthLabels.get(position).equals(monthLabels.get(position-1))){
			holder.recordData.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.recordData.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
		}
		
		holder.addMoney.setText("+"+MoneyUtils.formatMoney(dListObj.money)+"元");
		
		if("1".equals(dListObj.subjects)){//系统红包收益
			holder.stateIcon.setImageResource(R.mipmap.icon_szmx_x);
			holder.incomeType.setText("系统红包收益");
		}else if("2".equals(dListObj.subjects)){//个人红包收益
			holder.stateIcon.setImageResource(R.mipmap.icon_personal_rp);
			holder.incomeType.setText("个人红包收益");
		}else if("3".equals(dListObj.subjects)){//邀请好友返利
			holder.stateIcon.setImageResource(R.mipmap.icon_invitate_rp);
			holder.incomeType.setText("邀请好友返利");
		}else if("4".equals(dListObj.subjects)){//系统奖励
			holder.stateIcon.setImageResource(R.mipmap.icon_rank_rp);
			holder.incomeType.setText("系统奖励");
		}else if("5".equals(dListObj.subjects)){//发出的红包
			holder.stateIcon.setImageResource(R.mipmap.icon_personal_rp);
			holder.incomeType.setText("发出的红包");
			holder.addMoney.setText("-"+MoneyUtils.formatMoney(dListObj.money)+"元");
		}else if("6".equals(dListObj.subjects)){//提现
			holder.stateIcon.setImageResource(R.mipmap.icon_spend_rp);
			holder.incomeType.setText("提现");
			holder.addMoney.setText("-"+MoneyUtils.formatMoney(dListObj.money)+"元");
		}else if("7".equals(dListObj.subjects)){//完成个人信息的奖励
			holder.stateIcon.setImageResource(R.mipmap.icon_fill_in_rp);
			holder.incomeType.setText("完成个人信息的奖励");
		}else if("8".equals(dListObj.subjects)){//兑换奖励
			holder.stateIcon.setImageResource(R.mipmap.icon_exchange_rp);
			holder.incomeType.setText("兑换奖励");
		}else if("9".equals(dListObj.subjects)){//分享收益
			holder.stateIcon.setImageResource(R.mipmap.icon_share_bill);
			holder.incomeType.setText("分享收益");
		}else if("10".equals(dListObj.subjects)){//红包退还
			holder.stateIcon.setImageResource(R.mipmap.icon_refund_bill);
			holder.incomeType.setText("红包金额退回");
		}
		holder.data.setText(dateString);
		holder.time.setText(time);

		return convertView;
	}

}
