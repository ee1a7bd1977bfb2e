/*
 * Fills group-member cells from DoubleUserObjInfo entries, where two reserved uid values mark
 * action cells rather than people. Those cells show only an add or remove icon. Ordinary members
 * show a nickname, falling back to the uid, and an avatar loaded from largeImgPath with a default
 * avatar image.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.ui.adapter.holder.UserHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class GroupMemberAdapter extends LKBaseAdapter<DoubleUserObjInfo> {
	/**
	 * Reserved uid values: an entry carrying one of them is drawn as the add-member or
	 * remove-member button.
	 */
	private final String addTag = "ADDMEMBER";
	private final String removeTag = "REMOVEMEMBER";

	public GroupMemberAdapter(ArrayList<DoubleUserObjInfo> dataList,
							  Activity context) {
		super(dataList, context);
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_groupset_member, null);
		}
		DoubleUserObjInfo doubleobj = mObjList.get(position);
		UserHolder holder = UserHolder.getHolder(convertView);

        if(addTag.equals(doubleobj.uid)){
            // INVISIBLE rather than GONE keeps the nickname's space, so action cells stay the same
            // size as member cells.
            holder.userNick.setVisibility(View.INVISIBLE);
            holder.userHead.setImageResource(R.mipmap.icon_addgroupmember);
        }else if(removeTag.equals(doubleobj.uid)){
            holder.userNick.setVisibility(View.INVISIBLE);
            holder.userHead.setImageResource(R.mipmap.icon_removegroupmember);
        }else{
            holder.userNick.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(doubleobj.nickname)) {
                holder.userNick.setText(doubleobj.uid);
            } else {
                holder.userNick.setText(doubleobj.nickname);
            }
            LK.image().bind(holder.userHead, doubleobj.largeImgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        }
        return convertView;
		}
}
