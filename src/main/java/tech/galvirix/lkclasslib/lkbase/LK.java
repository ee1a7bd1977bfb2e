/*
 * Static entry point of the library. Ext holds the Application and the debug flag, and http, view
 * and image return the shared manager singletons.
 */
package tech.galvirix.lkclasslib.lkbase;

import android.app.Application;

import tech.galvirix.lkclasslib.bitmap.LKImageManager;
import tech.galvirix.lkclasslib.http.xhttp.LKHttpManager;
import tech.galvirix.lkclasslib.view.LKViewInjector;

/**
 * 类库入口: http()请求, view()注入, image()加载图片
 */
public final class LK {

    private LK() {
    }

    public static class Ext {
        /**
         * Null until init is called, and LKCommonUtils.getString reads it.
         */
        private static Application app;
        /**
         * Defaults to true, so LKLogUtils writes logs until setDebug(false) is called.
         */
        private static boolean debug = true;

        public static void init(Application application) {
            app = application;
        }

        public static Application app() {
            return app;
        }

        /**
         * false时LKLogUtils不输出日志
         */
        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }

        public static boolean isDebug() {
            return debug;
        }
    }

    public static LKHttpManager http() {
        return LKHttpManager.getInstance();
    }

    public static LKViewInjector view() {
        return LKViewInjector.getInstance();
    }

    public static LKImageManager image() {
        return LKImageManager.getInstance();
    }
}
