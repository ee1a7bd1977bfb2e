/*
 * Displays the people a user has invited, with avatar, nickname, a plus-signed amount and the
 * invite time. Rows are inflated from adapter_invitelist only when none is passed in. Their
 * widgets come from an InviteListHolder cached in the view tag.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.InviteListObj;
import cc.vv.lkdouble.utils.MoneyUtils;
import cc.vv.lkdouble.utils.TimeFormatUtils;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 功能:邀请列表适配器
 */

public class InviteListAdapter extends LKBaseAdapter<InviteListObj.InviteList.InviteInfo> {

    public InviteListAdapter(ArrayList<InviteListObj.InviteList.InviteInfo> objList, Activity activity) {
        super(objList, activity);
    }

    @Override
    protected View lpgetView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = View.inflate(mActivity, R.layout.adapter_invitelist, null);
        }

        InviteListHolder holder = InviteListHolder.getHolder(contentView);
        InviteListObj.InviteList.InviteInfo invite = mObjList.get(position);

        // The avatar is loaded from imgPath, with R.mipmap.icon_defavatar passed in the image
        // options.
        LK.image().bind(holder.avatarImage, invite.imgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        holder.nameText.setText(invite.nickname);
        // Whatever MoneyUtils.formatMoney returns is shown after a leading plus sign.
        holder.moneyText.setText("+" + MoneyUtils.formatMoney(invite.money));

        // invitedTime goes to TimeFormatUtils.format as it stands; this adapter does no parsing of
        // its own.
        String time = TimeFormatUtils.format(invite.invitedTime);
        holder.timeText.setText(time);
        return contentView;
    }

    static class InviteListHolder {
        @LKViewInject(R.id.iv_item_user_head)
        private ImageView avatarImage;

        @LKViewInject(R.id.tv_item_name)
        private TextView nameText;

        @LKViewInject(R.id.tv_item_money)
        private TextView moneyText;

        @LKViewInject(R.id.tv_item_time)
        private TextView timeText;

        public InviteListHolder(View view) {
            LK.view().inject(this, view);
        }

        /**
         * Builds and tags a holder only when the view has none, so a recycled row reuses the
         * instance made at inflation.
         */
        public static InviteListHolder getHolder(View view) {
            InviteListHolder holder = (InviteListHolder) view.getTag();
            if (holder == null) {
                holder = new InviteListHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

}
