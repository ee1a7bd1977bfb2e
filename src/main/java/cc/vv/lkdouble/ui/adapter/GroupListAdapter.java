/*
 * Shows group chats as rows of a name and a circular avatar, with a v_line view under every row
 * but the last. Unlike the holder-based adapters, it looks up its three views with findViewById on
 * every call. The row view itself is inflated only when none is passed in.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.DoubleGroupObjInfo;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

/**
 * 功能：群组列表适配器
 */

public class GroupListAdapter extends LKBaseAdapter<DoubleGroupObjInfo> {

    public GroupListAdapter(ArrayList<DoubleGroupObjInfo> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_grouplist, null);
        }

        DoubleGroupObjInfo groupObjInfo = mObjList.get(position);

        TextView tvGroupNick = (TextView) contentView.findViewById(R.id.tv_groupNick);
        tvGroupNick.setText(groupObjInfo.groupName);

        LKCircleImageView livGroupAvatar = (LKCircleImageView) contentView.findViewById(R.id.liv_groupAvatar);
        // The avatar is loaded from groupAvatar, with R.mipmap.icon_defavatar given in the image
        // options.
        LK.image().bind(livGroupAvatar, groupObjInfo.groupAvatar, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        View viewLine = contentView.findViewById(R.id.v_line);
        // With three groups, positions 0 and 1 show the line and position 2 hides it. The else
        // branch restores visibility on a recycled view that was once the last row.
        if (position == mObjList.size() - 1) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }
        return contentView;
    }
}
