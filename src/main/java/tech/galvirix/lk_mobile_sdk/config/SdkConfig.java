/*
 * Shared SDK constants and mutable switches: version numbers, the external-storage directories
 * where behaviour and crash logs wait for upload, and flags read by the upload path.
 */
package tech.galvirix.lk_mobile_sdk.config;

import android.os.Environment;

public class SdkConfig {
    public static final int logFormatVersion = 1;
    public static final int cacheVersion = 1;
    public static final String sdkVersion="1.0.0";

    //log upload temp file storage directory PATH
    public static final String rootDir = Environment.getExternalStorageDirectory()+"/LK_SDK/";
    public static final String errorDir = rootDir+"/ERROR/";
    public static final String pageStaticInfoFile = "pageStaticInfo.txt";
    /**
     * Read by StatsReporter.uploadPendingLogs; while false, nothing is posted.
     */
    public static boolean uploadEnabled=true;
    public static boolean fileUploadEnabled=true;
    public static boolean debugEnabled=false;
}
