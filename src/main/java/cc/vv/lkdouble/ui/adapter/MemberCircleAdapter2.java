/*
 * Binds member rows where an entry with a non-empty firstAlpha starts a letter section. That
 * letter is shown as a heading and the divider line is hidden, while entries without it show only
 * the divider. Each row also gets the nickname, an avatar from largeImgPath with a default image,
 * and a tag icon for members whose userType is "1".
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

public class MemberCircleAdapter2 extends LKBaseAdapter<DoubleUserObjInfo> {

    public MemberCircleAdapter2(ArrayList<DoubleUserObjInfo> dataList,
                                Activity context) {
        super(dataList, context);
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.adapter_member_circle, null);
        }
        DoubleUserObjInfo doubleobj = mObjList.get(position);
        MemberHolder holder = MemberHolder.getHolder(convertView);

        if (TextUtils.isEmpty(doubleobj.firstAlpha)) {
            holder.line.setVisibility(View.VISIBLE);
            holder.position.setVisibility(View.GONE);
        } else {
            holder.position.setText(doubleobj.firstAlpha);
            holder.line.setVisibility(View.GONE);
            holder.position.setVisibility(View.VISIBLE);
        }

        holder.userNick.setText(doubleobj.nickname);
        LK.image().bind(holder.userHead, doubleobj.largeImgPath,
                LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        // The emptiness check guards the equals call against a null userType. INVISIBLE keeps the
        // icon's space, so nicknames line up whether or not the tag is shown.
        if (!TextUtils.isEmpty(doubleobj.userType) && doubleobj.userType.equals("1")) {
            holder.systemTagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.systemTagIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
