/*
 * Static helpers for the app's own files and processes. Page data is cached as serialized objects
 * in files named cache_<slot> under the app files directory, and a bitmap is written to the data
 * directory. Other helpers look up the version name, check an account pattern, and query running
 * processes. saveCache, readCache and refresh all rely on the same cache_ naming, so a slot always
 * maps to one file. Failures are printed and turned into null, false or "" rather than thrown.
 */
package cc.vv.lkdouble.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.global.RedPacketApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 列表首页缓存（按编号存到文件）、版本号、进程名等
 */
public class CacheUtils {
    /**
     * Created on first use; only getAppVersion and isAppRunning need the instance, and the other
     * helpers are static.
     */
    private static CacheUtils instance;

    public static CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }
        return instance;
    }

    private static File cacheFile(int slot) {
        // For example, slot 3 maps to files/cache_3. The application context is used, so callers
        // do not pass a Context.
        return new File(RedPacketApplication.getContext().getFilesDir(), "cache_" + slot);
    }

    /**
     * 把可序列化的对象存到编号为 slot 的缓存文件
     */
    public static void saveCache(Object obj, int slot) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(cacheFile(slot)));
            // obj must be Serializable; any exception here is caught and printed, and the caller
            // gets no signal that the write failed.
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取编号为 slot 的缓存，没有时返回 null
     */
    public static Object readCache(int slot) {
        File file = cacheFile(slot);
        // A missing file is the normal "no cache yet" case and is answered without opening a
        // stream.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result. An unreadable or incompatible file ends in the
            // catch block and returns null, so it looks the same as having no cache.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把侧滑菜单背景截图存为 APP_DATA_DIR/DRAW_LAYOUT_IMAGE_NAME
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(AppConfig.APP_DATA_DIR);
        if (!dir.exists()) {
            // If the directory cannot be created, the FileOutputStream below throws and the method
            // returns false.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, AppConfig.DRAW_LAYOUT_IMAGE_NAME));
            // PNG is lossless, so the quality argument of 100 has no effect; the result of
            // compress is returned as is.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清掉 saveCache 存下的各页缓存（排行、记录、收益），这些页面再进入时重新加载
     */
    public static void refresh(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only files with the cache_ prefix are deleted, matching the names from cacheFile;
            // other files in the directory stay.
            if (file.getName().startsWith("cache_")) {
                file.delete();
            }
        }
    }

    /**
     * 版本名称，取不到时返回 ""
     */
    public String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * 版本名称，取不到时返回 ""
     */
    public static String getVersionName(Context context) {
        try {
            // Any failure, including a package name that cannot be found, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 支付宝账号：邮箱（手机号由 LKCommonUtils.isPhone 判断）
     */
    public static boolean isValidAccount(String account) {
        // The part before @ allows word characters, dots, plus signs and hyphens. The domain must
        // have at least one dot, so a bare host name with no dot fails. A null account returns
        // false.
        return account != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", account);
    }

    /**
     * 当前进程名
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Returns the name of the entry whose pid matches this process; the result is null
                // when the list is null or no entry matches.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 应用是否还在前台运行（本应用进程处于前台或可见）
     */
    public boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named exactly like the package is checked. Smaller importance
                // values mean closer to the foreground, so <= IMPORTANCE_VISIBLE covers both
                // foreground and visible processes.
                if (context.getPackageName().equals(info.processName)
                        && info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }
}
