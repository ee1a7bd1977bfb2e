/*
 * Lists users found by a search, each with an avatar, a nickname and an add button that opens the
 * add-user screen for that user. The current user's id is read from preferences once, at
 * construction, and compared on every row. This hides the button for the user's own row as well as
 * for existing friends.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.ui.activity.im.otherpage.AddUserActivity;
import cc.vv.lkdouble.ui.adapter.holder.AddUserItemViewHolder;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class SearchUserAdapter2 extends LKBaseAdapter<DoubleUserObjInfo> {
    private final String userId;

    public SearchUserAdapter2(ArrayList<DoubleUserObjInfo> list, Activity act) {
        super(list, act);
        // Defaults to an empty string, so the equals call below is never made on null.
        userId = LKPrefUtils.getString("USER_ID", "");
    }

    /**
     * 绑定添加用户的点击事件
     *
     * @param addUser 添加
     */
    private void bindAddUserClick(TextView addUser, final String uid) {
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddUserActivity.class);
                intent.putExtra("USER_ID", uid);
                mActivity.startActivity(intent);
            }
        });
    }


    @Override
    protected View lpgetView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(
                    R.layout.adapter_searchuser, null);
        }

        DoubleUserObjInfo info = mObjList.get(position);
        AddUserItemViewHolder holder = AddUserItemViewHolder.bind(view);

        // Only the first row hides its divider; the else branch also restores it on recycled rows.
        if (position == 0) {
            holder.divider.setVisibility( View.GONE);

        } else {
            holder.divider.setVisibility( View.VISIBLE);
        }
        //好友
        if (info.freStatus == 1 || userId.equals(info.uid)) {
            holder.addUser.setVisibility( View.GONE);
        } else {
            holder.addUser.setVisibility( View.VISIBLE);
        }
        // The listener is set again on every bind, so a reused row opens the page for its current
        // user and not a previous one.
        bindAddUserClick(holder.addUser, info.uid);

        holder.nick.setText(info.nickname);
        LK.image().bind(holder.head, info.largeImgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        return view;
    }
}
