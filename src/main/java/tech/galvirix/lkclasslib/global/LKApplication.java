/*
 * Application subclass that, on creation, initialises the extension library and keeps a
 * main-thread Handler and itself as the Context in static fields for global access.
 */
package tech.galvirix.lkclasslib.global;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import tech.galvirix.lkclasslib.lkbase.LK;

public class LKApplication extends Application {
    /**
     * Both static fields stay null until onCreate has run, so callers must not read them earlier.
     */
    private static Handler mainHandler;
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化拓展类库
        LK.Ext.init(this);
        // 主线程Handler
        mainHandler = new Handler();
        // 上下文
        context = this;
    }
}
