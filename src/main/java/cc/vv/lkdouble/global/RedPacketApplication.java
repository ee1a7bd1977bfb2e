/*
 * Runs as the app's Application. onCreate stores itself as the shared instance, turns off SDK
 * debug output, creates the "redPacket" preference file, starts the chat client, loads the custom
 * font and starts push. The activity list is filled by addActivity and trimmed by removeActivity.
 * exit and exitToLogin clear the first-login preference, finish every listed activity and start
 * SScreenActivity or LoginActivity, while exit(int) finishes only the most recent ones.
 */
package cc.vv.lkdouble.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;

import cc.vv.lkdouble.lib.im.ChatClient;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;
import cc.vv.lkdouble.ui.activity.login.SScreenActivity;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedList;
import java.util.List;

import tech.galvirix.lk_mobile_sdk.config.SdkConfig;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.global.LKApplication;
import tech.galvirix.lkclasslib.lkbase.LK;

public class RedPacketApplication extends LKApplication{


    /**
     * Assigned in onCreate to the running application, which getInstance then returns.
     */
    private static RedPacketApplication INSTANCE;
    /**
     * Keeps activities in the order added, without duplicates; finishing one doesn't remove it
     * from the list, only removeActivity does.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    public static RedPacketApplication getInstance() {
        if (null == INSTANCE) {
            synchronized (RedPacketApplication.class) {
                if (null == INSTANCE) {
                    INSTANCE = new RedPacketApplication();
                }
            }
        }
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        if (null == activity) {
            return;
        } else if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes from the oldest entry to the newest. FLAG_ACTIVITY_NEW_TASK lets the start work
     * from a context that isn't an Activity, and CLEAR_TOP with SINGLE_TOP hands the intent to an
     * existing SScreenActivity instead of stacking a new one.
     */
    public void exit() {
        LKPrefUtils.clearSP(AppConfig.FIRST_LOGIN_PREF);
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (null != activity) {
                activity.finish();
            }
        }

        Intent intent = new Intent(getContext(), SScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    /**
     * Counts back from the end of the list: with 5 entries and num 2, i = 1 and 2 finish indexes 4
     * and 3. With fewer than num entries nothing is finished, and num 0 or below finishes nothing.
     */
    public void exit(int num) {
        // 结束最近打开的 num 个界面
        for (int i = 1; i <=num ; i++) {
            if (activities.size()>=num){
                Activity activity = activities.get(activities.size()-i);
                if (null != activity) {
                    activity.finish();
                }
            }
        }
    }


    /**
     *  结束所有界面并返回登录界面
     */
    public void exitToLogin() {
        // Same steps as exit(), ending on LoginActivity instead of SScreenActivity.
        LKPrefUtils.clearSP(AppConfig.FIRST_LOGIN_PREF);
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (null != activity) {
                activity.finish();
            }
        }

        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    /**
     * Null or unlisted activities are ignored; remove drops the first entry equal to the argument.
     */
    public void removeActivity(Activity activity) {
        if (null == activity) {
            return;
        } else if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Null until geTypeface runs in onCreate, so any read before that gets null.
     */
    public static Typeface typeface = null;

    public void geTypeface() {
        typeface = Typeface.createFromAsset(RedPacketApplication.this.getAssets(),
                "font/PILI_SIMPLIED.TTF");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so getInstance returns this application to anything
        // called during the rest of startup.
        INSTANCE = this;
        LK.Ext.setDebug(false);
        SdkConfig.debugEnabled = false;

        LKPrefUtils.createPref(this,"redPacket");
        ChatClient.getInstance().init(this,null);
        geTypeface();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.requestPermission(this);

    }

}
