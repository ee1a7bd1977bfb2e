/*
 * Keeps no state of its own: setCurrentActivity passes the given activity on to ConnectionHandler,
 * which holds it. getInstance lazily creates the one instance under a class lock.
 */
package cc.vv.lkdouble.lib.chat.tracker;

import android.app.Activity;

import cc.vv.lkdouble.lib.cmd.ConnectionHandler;

/**
 * 记录当前在前台的界面；帐号在别处登录时的对话框显示在这个界面上
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        ConnectionHandler.getInstance().setActivity(activity);
    }
}
