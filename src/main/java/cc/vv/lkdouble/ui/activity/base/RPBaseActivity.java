/*
 * Abstract base activity that, while building its view, registers itself with the
 * RedPacketApplication singleton, sets the loading view and calls onActivityInit on the chat
 * helper. On destroy it unregisters itself, and on each resume it records itself in
 * ActivityTracker as the current activity.
 */
package cc.vv.lkdouble.ui.activity.base;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.im.ChatClient;
import cc.vv.lkdouble.lib.chat.tracker.ActivityTracker;

import tech.galvirix.lkclasslib.lkbase.uibase.activity.LKBaseActivity;

public abstract class RPBaseActivity extends LKBaseActivity {
    @Override
    protected void initView() {
        RedPacketApplication.getInstance().addActivity(this);
        setLoadRootView(R.drawable.shape_loader, 100);
        ChatClient.getInstance().getHelper().onActivityInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in initView; a subclass that overrides initView without
        // calling super skips registration but still reaches this removal.
        RedPacketApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.getInstance().setCurrentActivity(RPBaseActivity.this);
    }
}
