/*
 * Abstract base activity that registers itself with the RedPacketApplication singleton in
 * initView, sets the loading view, paints the status bar with the color_030303 resource and calls
 * onActivityInit on the chat helper. onDestroy removes it again, and onResume marks it in
 * ActivityTracker as the current activity.
 */
package cc.vv.lkdouble.ui.activity.base;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.im.ChatClient;
import cc.vv.lkdouble.lib.chat.tracker.ActivityTracker;
import cc.vv.lkdouble.utils.StatusBarUtils;

import tech.galvirix.lkclasslib.lkbase.uibase.activity.LKBaseActivity;

/**
 * Description: WhiteSBBaseActivity
 */

public abstract class WhiteSBBaseActivity extends LKBaseActivity {
    @Override
    protected void initView() {
        RedPacketApplication.getInstance().addActivity(this);
        setLoadRootView(R.drawable.shape_loader, 100);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_030303));
        ChatClient.getInstance().getHelper().onActivityInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RedPacketApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plain this is the activity itself here, because onResume is not inside an inner class.
        ActivityTracker.getInstance().setCurrentActivity(this);
    }
}
