/*
 * Static helpers that read device facts from Build fields, Android system services, the default
 * Locale and /proc/meminfo, and return each as a display string. Byte counts pass through
 * Formatter.formatFileSize to become readable sizes. Several result labels are Chinese text. The
 * methods keep no state and can be called in any order.
 */
package tech.galvirix.lk_mobile_sdk.common.device;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/********************************
 * 功 能: 获取设备信息
 */
public class DeviceInfo {

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取api版本
     */
    public static String getSdkVersion() {
        // Turns the int API level into its decimal text.
        return Integer.valueOf(Build.VERSION.SDK_INT).toString();
    }

    /**
     * 获取手机号码
     */
    public static String getPhoneNumber(Context context) {
        // Needs the phone-state permission, or the platform refuses the call.
        TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /**
     * 获取运营商信息
     */
    public static String getOperatorName(Context context) {
        // Picks a carrier label from the start of the subscriber ID: two prefixes share one label
        // and two others each have their own. A null or empty ID gives the failure label, and an
        // ID that matches none of the four prefixes returns null.
        TelephonyManager ts =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = ts.getSubscriberId();
        String IProvidersName = null;
        if(IMSI==null || "".equals(IMSI) ){
            IProvidersName = "获取运营商信息失败";
        }else {
            if (IMSI.startsWith("46000")) {
                IProvidersName = "中国移动";
            } else if (IMSI.startsWith("46002")) {
                IProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                IProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                IProvidersName = "中国电信";
            }
        }
        return IProvidersName;
    }

    /**
     * 获取运行时间
     */
    public static String getRunningTime(){
        // elapsedRealtime counts milliseconds since boot; hours never wrap, so 93725 s becomes
        // 26时2分5秒.
        long ut = SystemClock.elapsedRealtime()/1000;
        int h = (int)((ut/3600));
        int m = (int)((ut/60)%60);
        int s = (int)(ut%60);
        return h+"时"+m+"分"+s+"秒";
    }

    /**
     * 获取机身可用内存
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);
    }

    /**
     * 获取机身总内存
     */
    public static String getTotalMemory(Context context) {
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            // The line is cut from the MemTotal: label onward and its non-digits are removed, so
            // "MemTotal:  3869876 kB" gives 3869876, and 3869876 × 1024 = 3962753024 bytes.
            int beginIndex = str2.indexOf("MemTotal:");
            str2 = str2.substring(beginIndex);
            localBufferedReader.close();
            str2 = str2.replaceAll("\\D+", "");				//将非数字的字符替换为空
            initial_memory = Integer.parseInt(str2) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

        } catch (IOException e) {
            e.printStackTrace();
            // If the file can't be read, the result is an empty string rather than a size.
            return "";
        }
        return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * 获取手机内部总的存储空间
     */
    public static String getTotalStorage(Context context) {
        // Measures the volume at getExternalStorageDirectory as block size times total block
        // count.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /**
     * 获取手机内部可用的存储空间
     */
    public static String getAvailableStorage(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // 获取可用区块的个数
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }



    /**
     * 获取WiFiip
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return formatIpAddress(0);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The address comes back packed into an int with the first octet in the low byte;
        // formatIpAddress unpacks it.
        int ipAddress = wifiInfo.getIpAddress();
        return formatIpAddress(ipAddress);
    }

    /**
     * 获取局域网的mac地址
     */
    public static String getMacAddress2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * 获取当前语言
     */
    public static String getLanguage2() {
        String language;
        language = Locale.getDefault().getLanguage();
        // isEmpty also covers null, so this method and getCountry2 never return null.
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        return language;
    }

    /**
     * 获取当前国家或地区
     */
    public static String getCountry2() {
        String country;
        country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        return country;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查网络连接
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "无网络";
        }
        // 判断网络连接类型
        int netType = info.getType();

        // Only Wi-Fi and mobile get a label; other connection types fall through to the empty
        // string.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            int netSubtype = info.getSubtype();
            // Only the listed subtypes get a generation label; any other mobile subtype returns
            // the empty string.
            if (netSubtype == TelephonyManager.NETWORK_TYPE_CDMA ||
                    netSubtype == TelephonyManager.NETWORK_TYPE_GPRS
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                return "2G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS || netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_A || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                return "3G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_LTE) {
                return "4G";
            }
        }
        return "";
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String formatIpAddress(int ip){
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }

    public static String getDeviceId2(Context context) {
        TelephonyManager mTelephony;
        String deviceId;
        mTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission; returns the identifier TelephonyManager reports.
        deviceId = mTelephony.getDeviceId();
        return deviceId;
    }
}
