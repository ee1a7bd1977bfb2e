/*
 * Shows a list of ChoseYearObj entries as rows of R.layout.dialog_chose_year_list_item, putting
 * each entry's year text into the row's year view.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.ChoseYearObj;
import cc.vv.lkdouble.ui.adapter.holder.YearHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class ChoseYearAdapter extends LKBaseAdapter<ChoseYearObj> {

	public ChoseYearAdapter(ArrayList<ChoseYearObj> dataList,
							Activity context) {
		super(dataList, context);
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {

		// Inflation happens only when no recycled row is passed in. Either way the year text is
		// rewritten, so a reused row never keeps another entry's year.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_chose_year_list_item, null);
		}
		ChoseYearObj choseYearObj = mObjList.get(position);

		YearHolder holder = YearHolder.getHolder(convertView);
		holder.yearView.setText(mObjList.get(position).year);

		return convertView;
	}
}
