/*
 * Holds the views of a received-only chat row with a title and three message lines, filled in by
 * LK injection from the row view. getHolder builds the holder on a view's first use and keeps it
 * in the tag. It returns the same instance when the row is recycled.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ChatReceiveHolder {

    @LKViewInject(R.id.tv_time)
    public TextView timeView;
    @LKViewInject(R.id.civ_userHead)
    public ImageView userHead;
    @LKViewInject(R.id.tv_userNick)
    public TextView userNick;


    /**接收消息**/
    @LKViewInject(R.id.rl_chatReceive)
    public RelativeLayout chatReceiveLayout;
    @LKViewInject(R.id.rl_receive)
    public RelativeLayout receiveLayout;
    @LKViewInject(R.id.tv_receiveTitle)
    public TextView receiveTitle;
    /**
     * There are three separate message text views, numbered 1 to 3, and the row has no sent-side
     * views.
     */
    @LKViewInject(R.id.tv_receiveMsg1)
    public TextView receiveMsg1;
    @LKViewInject(R.id.tv_receiveMsg2)
    public TextView receiveMsg2;
    @LKViewInject(R.id.tv_receiveMsg3)
    public TextView receiveMsg3;

    private ChatReceiveHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ChatReceiveHolder getHolder(View view) {
        ChatReceiveHolder holder = (ChatReceiveHolder) view.getTag();
        if (null == holder) {
            holder = new ChatReceiveHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
