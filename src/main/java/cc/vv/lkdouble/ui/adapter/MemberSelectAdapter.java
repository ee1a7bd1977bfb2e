/*
 * Binds member rows for a selection list. Each row shows an avatar, a nickname, an optional
 * selection icon, and either a letter header or a divider. The row state comes from each item's
 * selectTag and firstAlpha and from the shared mIsSelect flag. The adapter only reads these
 * values, so after changing a tag the caller must call notifyDataSetChanged before the row
 * redraws.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.ui.adapter.holder.MemberHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * @desc 成员列表
 */
public class MemberSelectAdapter extends LKBaseAdapter<DoubleUserObjInfo> {

    /**
     * Static, so it is shared by every instance of this adapter. Changing it affects all member
     * lists, and they only redraw on their next bind.
     */
    public static boolean mIsSelect = true;

    public MemberSelectAdapter(ArrayList<DoubleUserObjInfo> mObjList, Activity mActivity) {
        super(mObjList, mActivity);
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_member_circle, null);
        }
        DoubleUserObjInfo ui = mObjList.get(position);
        MemberHolder holder = MemberHolder.getHolder(convertView);

        //选取样式
        if (mIsSelect) {
            // The icon is made visible again on every bind, because a recycled view may have been
            // hidden by the else branch.
            holder.optionIcon.setVisibility(View.VISIBLE);
            // With a selectTag outside 0 to 2, the icon is not set, so a recycled view keeps the
            // previous row's image.
            switch (ui.selectTag) {
                case 0:  //未选
                    holder.optionIcon.setImageResource(R.mipmap.icon_selected_def);
                    break;
                case 1:  //不可选
                    holder.optionIcon.setImageResource(R.mipmap.icon_selected_no);
                    break;
                case 2:  //已选
                    holder.optionIcon.setImageResource(R.mipmap.icon_selected);
                    break;
                default:

                    break;
            }
        } else {
            holder.optionIcon.setVisibility(View.GONE);
        }
        //分割条
        if (TextUtils.isEmpty(ui.firstAlpha)) {
            holder.line.setVisibility(View.VISIBLE);
            holder.position.setVisibility(View.GONE);
        } else {
            holder.position.setText(ui.firstAlpha);
            holder.line.setVisibility(View.GONE);
            holder.position.setVisibility(View.VISIBLE);
        }
        holder.userNick.setText(ui.nickname);
        // The avatar is loaded from largeImgPath, with icon_defavatar passed in the image options.
        LK.image().bind(holder.userHead, ui.largeImgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        return convertView;
    }
}
