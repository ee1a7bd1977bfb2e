/*
 * Shows withdrawal records, each row giving the amount after a yen sign, the accout value, the
 * withdrawal day and a status text. The status comes from withdrawState codes 1 to 4. The day is
 * derived from withdrawTime, read as epoch milliseconds, through formatDate.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.WithdrawDetailObj;
import cc.vv.lkdouble.ui.adapter.holder.WithdrawDetailHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class WithdrawDetailAdapter extends
		LKBaseAdapter<WithdrawDetailObj.WithdrawDetailData.WithdrawDetailList> {
	public WithdrawDetailAdapter(
			ArrayList<WithdrawDetailObj.WithdrawDetailData.WithdrawDetailList> data, Activity activity,
			Handler handler) {
		super(data, activity);
	}

	/**
	 * Turns epoch milliseconds into a yyyy-MM-dd string in the device's default time zone. A new
	 * SimpleDateFormat is made per call, so no formatter instance is shared between rows.
	 */
	private String formatDate(Long time) {
		Date date = new Date(time);
		GregorianCalendar localTime = new GregorianCalendar();
		localTime.setTime(date);
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
		return simpledateformat.format(localTime.getTime());
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_withdraw_detail_item, null);
		}
		WithdrawDetailHolder holder = WithdrawDetailHolder.getHolder(convertView);
		
		holder.money.setText("¥ " + mObjList.get(position).applyMoney);
		holder.zfbAccount.setText(mObjList.get(position).accout);
		holder.time.setText(formatDate(Long.valueOf(mObjList.get(position).withdrawTime)));
		
		// Codes map 1 to under review, 2 to approved, 3 to credited and 4 to rejected; any other
		// code leaves the status text untouched.
		if(mObjList.get(position).withdrawState.equals("1")){
			holder.type.setText("审核中");
		}else if(mObjList.get(position).withdrawState.equals("2")){
			holder.type.setText("审核成功");
		}else if(mObjList.get(position).withdrawState.equals("3")){
			holder.type.setText("已到账");
		}else if(mObjList.get(position).withdrawState.equals("4")){
			holder.type.setText("审核失败");
		}
		
		return convertView;
	}
}
