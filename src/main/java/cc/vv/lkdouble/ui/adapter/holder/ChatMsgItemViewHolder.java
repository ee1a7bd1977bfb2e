/*
 * Caches the views of one chat text-message row. The row has a received side (layout and text) and
 * a sent side (layout, text, sending progress bar and failure icon), plus a shared time, avatar
 * and nickname. bind creates the holder on the first call for a view and stores it in the view's
 * tag. Later calls on the same, possibly recycled, view return that holder, so annotation
 * injection runs only once per inflated view.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ChatMsgItemViewHolder {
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
     * 聊天界面 收到的内容消息
     */
    @LKViewInject(R.id.tv_chatReceive)
    public TextView chatReceive;
    /**
     * 聊天界面 的 聊天内容布局
     */
    @LKViewInject(R.id.rl_chatSend)
    public RelativeLayout chatSendLayout;
    /**
     * 聊天界面 发送的内容消息
     */
    @LKViewInject(R.id.tv_chatSend)
    public TextView chatSend;
    /**
     * 聊天界面 的 发送消息 发送中
     */
    @LKViewInject(R.id.pb_sending)
    public ProgressBar sendingProgress;
    /**
     * 聊天界面 的 发送消息 发送失败
     */
    @LKViewInject(R.id.iv_sendFail)
    public ImageView sendFail;

    /**
     * Private, so instances come only from bind, which keeps one holder per view.
     */
    private ChatMsgItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ChatMsgItemViewHolder bind(View view) {
        // A tag holding any other object type makes this cast throw ClassCastException.
        ChatMsgItemViewHolder holder = (ChatMsgItemViewHolder) view.getTag();
        if (holder == null) {
            holder = new ChatMsgItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
