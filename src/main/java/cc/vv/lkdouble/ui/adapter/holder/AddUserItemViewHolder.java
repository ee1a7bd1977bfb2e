/*
 * Holds the views of one row in the list of requests to join a group. bind keeps the holder in the
 * row view's tag, so LK.view().inject looks the views up once per inflated view, and a recycled
 * view gets back the same holder.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 功能描述：申请入群的 item 的 holder
 *
 */
public class AddUserItemViewHolder {

    /**
     * 申请人头像
     */
    @LKViewInject(R.id.iv_userHead)
    public ImageView head;
    /**
     * 申请人昵称
     */
    @LKViewInject(R.id.tv_userNick)
    public TextView nick;
    /**
     * 邀请关系
     */
    @LKViewInject(R.id.tv_addUser)
    public TextView addUser;
    @LKViewInject(R.id.v_line)
    public View divider;

    private AddUserItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static AddUserItemViewHolder bind(View view) {
        // The cast expects the tag to be null or a holder of this type; any other tag object makes
        // it throw ClassCastException.
        AddUserItemViewHolder holder = (AddUserItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new AddUserItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
