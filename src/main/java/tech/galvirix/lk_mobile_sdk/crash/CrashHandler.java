/*
 * Replaces the process-wide uncaught exception handler so that a crash is written as a JSON record
 * to a time-stamped file under SdkConfig.errorDir before the process is killed. init must run
 * first, because it captures the previous default handler, and a report is written only when that
 * handler exists. On a crash, a new thread fills extraInfo with device lines, saves the report and
 * then ends the process. StatsReporter later reads these files back by the same JSON keys and
 * posts them.
 */
package tech.galvirix.lk_mobile_sdk.crash;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.config.SdkConfig;
import tech.galvirix.lk_mobile_sdk.core.util.AppInfo;
import tech.galvirix.lk_mobile_sdk.common.device.DeviceInfo;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Formats the crash time as the prefix of each report file name, which ends in error_log.txt.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss");

    private static CrashHandler instance;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Device lines keyed 0 to 8 by collectDeviceInfo; because the same keys are reused, a repeat
     * call overwrites entries instead of adding more.
     */
    private Map<Integer, String> extraInfo = new HashMap<Integer, String>();   //存储设备信息

    //用来存储设备信息和异常信息
    private static final String mobileBrandKey = "mobile_brand";
    private static final String mobileModuleKey = "mobile_module";
    private static final String androidVersionKey = "android_version";
    private static final String providerNameKey = "provider_name";
    private static final String netTypeKey = "net_type";
    private static final String appVersionCodeKey = "app_versionCode";
    private static final String appVersionNameKey = "app_versionName";

    public static final String fileSuffix = ".txt";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // Keep the handler that was installed before this one; uncaughtException writes a report
        // only when it is non-null.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();   //获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);  //设置该CrashHandler为程序的默认处理器
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // With no previous handler or a null throwable, nothing is saved and the process is killed
        // at once.
        if (null != defaultHandler && throwable != null) {
            throwable.printStackTrace();
            new Thread() {
                @Override
                public void run() {
                    // The worker thread gets its own Looper so code running on it can create
                    // Handlers; killProcess ends the process before Looper.loop would start.
                    Looper.prepare();
                    collectDeviceInfo(context);
                    saveCrashReport(throwable);
                    killProcess();
                    Looper.loop();
                }
            }.start();
        } else {
            killProcess();
        }
    }


    /**
     * 保存错误信息
     */
    private void saveCrashReport(Throwable e) {
        // Report text is the device lines, one per line, followed by the stack trace of the
        // throwable and of each cause in its chain.
        StringBuffer sb = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.write("崩溃日志信息:");
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        for (String line : extraInfo.values()) {
            sb.append(line).append("\n");
        }
        sb.append(writer.toString());

        try {
            // Crashes formatted to the same second get the same name, and the writer below
            // appends, so their records share one file.
            String fileName = fileNameFormat.format(new Date(System.currentTimeMillis()))+"error_log.txt";
            // Nothing is written unless external storage is mounted; otherwise the report is lost.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File fPath = new File(SdkConfig.errorDir);
                if (!fPath.exists()) {
                    fPath.mkdirs();
                }

                File fileName2 = new File(fPath, fileName);
                if (!fileName2.exists()) {
                    fPath.createNewFile();
                }
                // The info keys deiceName, sysVersion, errorTime and errorInfo are the ones
                // uploadPendingLogs reads back, so renaming one here breaks the crash upload.
                JSONObject postJsonObj = new JSONObject();
                JSONObject info = new JSONObject();
                info.put("deiceName", DeviceInfo.getBrand());
                info.put("sysVersion", DeviceInfo.getOsVersion());
                info.put("errorTime", System.currentTimeMillis());
                info.put("errorInfo", sb.toString());
                postJsonObj.put("info",info);
                FileWriter oFileWriter = new FileWriter(fileName2, true);
                oFileWriter.write(postJsonObj.toString());
                oFileWriter.flush();
                oFileWriter.close();
            }
        } catch (Exception exception) {
            Log.e(TAG, "an error occured while writing report file", exception);
        }
    }


    //杀死进程
    private void killProcess() {
        // Kills the current process by pid, then calls System.exit(0) as a second exit path.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }


    //用来收集设备信息和应用信息
    private void collectDeviceInfo(Context context) {
        int index = 0;
        extraInfo.put(index++, "手机崩溃信息日志报告");
        extraInfo.put(index++, "手机设备信息:");
        extraInfo.put(index++, "手机品牌:"+ DeviceInfo.getBrand());
        extraInfo.put(index++, "手机型号:"+ DeviceInfo.getModel());
        extraInfo.put(index++, "Android版本:"+ DeviceInfo.getOsVersion());
        extraInfo.put(index++, "手机运营商:"+ DeviceInfo.getOperatorName(context));
        extraInfo.put(index++, "网络环境:"+ DeviceInfo.getNetworkType(context));
        extraInfo.put(index++, "应用版本号:"+ AppInfo.getVersionCode(context));
        extraInfo.put(index++, "应用版本名称:"+ AppInfo.getVersionName(context));
    }

}
