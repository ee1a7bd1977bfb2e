/*
 * Abstract base activity whose initView registers the activity with the RedPacketApplication
 * singleton, sets the loading view, tints the status bar with the color_BE3030 resource and then
 * calls onActivityInit on the chat helper. onDestroy unregisters it, and onResume records it in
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
 * Description: redSBBaseActivity
 */

public abstract class RedSBBaseActivity extends LKBaseActivity {

    @Override
    protected void initView() {
        RedPacketApplication.getInstance().addActivity(this);
        setLoadRootView(R.drawable.shape_loader, 100);
        // Resources.getColor(int) reads the color without a theme; it is deprecated from API 23
        // but still returns the value.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_BE3030));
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
        ActivityTracker.getInstance().setCurrentActivity(RedSBBaseActivity.this);

    }
}
