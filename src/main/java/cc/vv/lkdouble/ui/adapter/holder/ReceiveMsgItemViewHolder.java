/*
 * Caches the views of one chat row that shows a group owner's message. Besides the time, avatar
 * and nickname, it holds the receive layout and a content box with a title and five content texts,
 * where the 1 and 2 texts each have an extra companion view. bind injects once per view and keeps
 * the holder in the view tag for reuse.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ReceiveMsgItemViewHolder {
    /**
     * 聊天界面 的 聊天时间
     */
    @LKViewInject(R.id.tv_time)
    public TextView time;
    /**
     * 聊天界面 的 用户头像
     */
    @LKViewInject(R.id.civ_userHead)
    public ImageView head;
    /**
     * 聊天界面 的 用户昵称
     */
    @LKViewInject(R.id.tv_userNick)
    public TextView nick;

    /**
     * 聊天界面 的 聊天内容布局
     */
    @LKViewInject(R.id.rl_chatReceive)
    public RelativeLayout chatReceiveLayout;
    /**
     * 聊天界面 的 收到的群主的消息框
     */
    @LKViewInject(R.id.rl_receive)
    public RelativeLayout receiveContentLayout;
    /**
     * 聊天界面 收到的群主消息的标题
     */
    @LKViewInject(R.id.tv_receiveTitle)
    public TextView receiveTitle;
    /**
     * 聊天界面 收到的群主消息的内容
     */
    @LKViewInject(R.id.tv_receiveMsg1)
    public TextView receiveMsg1;
    /**
     * 聊天界面 收到的群主消息的内容
     */
    @LKViewInject(R.id.tv_receiveMsg1_)
    public TextView receiveMsg1Extra;
    /**
     * 聊天界面 收到的群主消息的内容
     */
    @LKViewInject(R.id.tv_receiveMsg2)
    public TextView receiveMsg2;
    /**
     * 聊天界面 收到的群主消息的内容
     */
    @LKViewInject(R.id.tv_receiveMsg2_)
    public TextView receiveMsg2Extra;
    /**
     * 聊天界面 收到的群主消息的内容
     */
    @LKViewInject(R.id.tv_receiveMsg3)
    public TextView receiveMsg3;
    /**
     * Private: instances are made only through bind, so each view gets at most one injected
     * holder.
     */
    private ReceiveMsgItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ReceiveMsgItemViewHolder bind(View view) {
        // Assumes the tag is null or an earlier holder of this class; any other object there
        // throws on the cast.
        ReceiveMsgItemViewHolder holder = (ReceiveMsgItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new ReceiveMsgItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
