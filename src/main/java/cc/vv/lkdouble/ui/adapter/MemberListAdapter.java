/*
 * Lists members with nickname and avatar, optionally with a selection icon whose image follows
 * each entry's selectTag. Whether the icon column appears is fixed for the adapter's lifetime by
 * the showCheck constructor argument.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.ui.adapter.holder.UserOptionHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class MemberListAdapter extends LKBaseAdapter<DoubleUserObjInfo> {

	/**
	 * Set once in the constructor; false hides the selection icon on every row.
	 */
	private boolean showCheck = false;

	public MemberListAdapter(ArrayList<DoubleUserObjInfo> dataList,
							 Activity context, boolean showCheck) {
		super(dataList, context);
		this.showCheck = showCheck;
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_memberlist, null);
		}
		DoubleUserObjInfo doubleObj = mObjList.get(position);

		UserOptionHolder holder = UserOptionHolder
				.getHolder(convertView);

		if (showCheck) {
			holder.optionIcon.setVisibility(View.VISIBLE);
			// selectTag 1 draws the unselected image and 2 the selected one; the icon reflects a
			// changed tag only when the row is bound again.
			if (doubleObj.selectTag == 1) {
				holder.optionIcon.setImageResource(R.mipmap.icon_selected_no);
			} else if (doubleObj.selectTag == 2) {
				holder.optionIcon.setImageResource(R.mipmap.icon_selected);
			}
		} else {
			holder.optionIcon.setVisibility(View.GONE);
		}

		holder.userNick.setText(doubleObj.nickname);
		LK.image().bind(holder.userHead, doubleObj.largeImgPath,
				LKImageOptions.getOptions(R.mipmap.icon_defavatar));
		return convertView;
	}

}
