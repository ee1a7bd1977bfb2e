/*
 * Holds the views of a received chat row that carries an add-user text, all injected by LK from
 * the row view. Callers must go through getHolder because the constructor is private. The first
 * call on a fresh view injects the fields and stores the holder in the tag. Later calls on a
 * recycled view return that cached holder.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ChatAddUserHolder {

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
    @LKViewInject(R.id.tv_chatReceive)
    public TextView chatReceiveView;
    @LKViewInject(R.id.tv_addUser)
    public TextView addUserView;

    private ChatAddUserHolder(View view) {
        LK.view().inject(this, view);
    }

    public static ChatAddUserHolder getHolder(View view) {
        ChatAddUserHolder holder = (ChatAddUserHolder) view.getTag();
        if (null == holder) {
            holder = new ChatAddUserHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
