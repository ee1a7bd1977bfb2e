/*
 * Fills list rows from DoubleUserObjInfo members, showing each member's nickname and avatar. The
 * position label is hidden on every row, and a tag icon appears only for members whose userType is
 * "1". Recycled row views are reused, and each visibility is set on every bind so no state carries
 * over from a previous row.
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

public class MemberCircleAdapter extends LKBaseAdapter<DoubleUserObjInfo> {

    public MemberCircleAdapter(ArrayList<DoubleUserObjInfo> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is no recycled one to reuse.
        if (null == convertView) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_member_circle, null);
        }

        DoubleUserObjInfo doubleUserObjInfo = mObjList.get(position);
        MemberHolder holder = MemberHolder.getHolder(convertView);

        // The first row hides its separator line, so no line is drawn above the top member.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.position.setVisibility(View.GONE);
        holder.userNick.setText(doubleUserObjInfo.nickname);

        // The default avatar icon is passed as the image option, for use while loading or when
        // there is no image.
        LK.image().bind(holder.userHead, doubleUserObjInfo.largeImgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        // The isEmpty check keeps a null userType out of equals. INVISIBLE, unlike GONE, keeps the
        // icon's space in the layout.
        if (!TextUtils.isEmpty(doubleUserObjInfo.userType) && doubleUserObjInfo.userType.equals("1")) {
            holder.systemTagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.systemTagIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
