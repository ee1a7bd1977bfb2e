/*
 * Holds the views of a chat row with an image and an LKLoadingView on both the received and sent
 * sides, injected by LK from one row view. The private constructor leaves getHolder as the only
 * entry point. It injects once per view and caches the holder in the view's tag for reuse.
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
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

public class ChatLoadingHolder {

    @LKViewInject(R.id.tv_time)
    public TextView timeView;
    @LKViewInject(R.id.civ_userHead)
    public ImageView userHead;
    @LKViewInject(R.id.tv_userNick)
    public TextView userNick;


    /**接收消息**/
    @LKViewInject(R.id.rl_chatReceive)
    public RelativeLayout chatReceiveLayout;
    @LKViewInject(R.id.iv_chatReceive)
    public ImageView chatReceiveIcon;
    @LKViewInject(R.id.lv_receiveLoading)
    public LKLoadingView receiveLoading;


    /**发送消息**/
    @LKViewInject(R.id.rl_chatSend)
    public RelativeLayout chatSendLayout;
    @LKViewInject(R.id.iv_chatSend)
    public ImageView chatSendIcon;
    /**
     * The sent side has its own loading view plus a progress bar and failure icon, while the
     * received side has only the loading view.
     */
    @LKViewInject(R.id.lv_sendLoading)
    public LKLoadingView sendLoading;
    @LKViewInject(R.id.pb_sending)
    public ProgressBar sendingProgress;
    @LKViewInject(R.id.iv_sendFail)
    public ImageView sendFailIcon;

    private ChatLoadingHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ChatLoadingHolder getHolder(View view) {
        ChatLoadingHolder holder = (ChatLoadingHolder) view.getTag();
        if (null == holder) {
            holder = new ChatLoadingHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
