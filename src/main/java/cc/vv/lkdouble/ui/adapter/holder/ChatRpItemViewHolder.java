/*
 * Caches the views of one chat row that carries a red-packet message. The received and sent sides
 * each have an outer layout, a red-packet layout, a message text and a packet-type text. The sent
 * side also has a sending progress bar and a failure icon, and a time, avatar and nickname are
 * shared. bind injects the annotated fields once per view and keeps the holder in the view's tag,
 * so a recycled row gets back the same holder without another lookup.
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

public class ChatRpItemViewHolder {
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
    public RelativeLayout receiveLayout;
    /**
     * 聊天界面 的 收到的红包布局
     */
    @LKViewInject(R.id.rl_rpReceive)
    public RelativeLayout rpReceiveLayout;
    /**
     * 聊天界面 收到的内容消息
     */
    @LKViewInject(R.id.tv_receiveMsg)
    public TextView receiveMsg;
    /**
     * 聊天界面 收到的群红包消息
     */
    @LKViewInject(R.id.tv_receiveRPType)
    public TextView receiveRpType;

    /**
     * 聊天界面 的 聊天内容布局
     */
    @LKViewInject(R.id.rl_chatSend)
    public RelativeLayout sendLayout;
    /**
     * 聊天界面 的 发送的红包布局
     */
    @LKViewInject(R.id.rl_rpSend)
    public RelativeLayout rpSendLayout;
    /**
     * 聊天界面 发送的内容消息
     */
    @LKViewInject(R.id.tv_sendMsg)
    public TextView sendMsg;
    /**
     * 聊天界面 发送的群红包消息
     */
    @LKViewInject(R.id.tv_sendRPType)
    public TextView sendRpType;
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
     * Private: the only way to get an instance is bind, which keeps one holder for each view.
     */
    private ChatRpItemViewHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ChatRpItemViewHolder bind(View view) {
        ChatRpItemViewHolder holder = (ChatRpItemViewHolder) view.getTag();
        // A null tag means this view has not been bound yet. The new holder is stored with setTag
        // so the next bind on the same view takes the early path and returns it.
        if (holder == null) {
            holder = new ChatRpItemViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
