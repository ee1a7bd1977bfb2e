/*
 * Holds the nick text and head image of one user row, injected by LK. getHolder caches the holder
 * in the row view's tag so recycled rows skip injection, and the private constructor makes it the
 * only entry point.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class UserHolder {
	
	@LKViewInject(R.id.tv_userNick)
	public TextView userNick;
	@LKViewInject(R.id.iv_userHead)
	public ImageView userHead;
	
    private UserHolder(View view) {
        LK.view().inject(this, view);
    }
	
    public static UserHolder getHolder(View view) {
        UserHolder holder = (UserHolder) view.getTag();
        if (null == holder) {
            holder = new UserHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
