/*
 * The place set by setPlace is static, so every client reports the same one, and each report is
 * posted to the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 替身：高德定位 SDK 的定位客户端。本机没有定位设备：startLocation 在主线程上报告替身被设定的地点
 * （setPlace，由测试或运行设定），没设定时报告错误码 12。
 */
public class AMapLocationClient {

    /** 没有可报告的地点时的错误码 */
    private static final int NO_PLACE = 12;

    private static String placeCity;
    private static String placeDistrict;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
    }

    /** 替身专用：设定本机所在的城市和区；city 为 null 时取消设定 */
    public static synchronized void setPlace(String city, String district) {
        placeCity = city;
        placeDistrict = district;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation location;
        synchronized (AMapLocationClient.class) {
            location = placeCity == null ? new AMapLocation(NO_PLACE, null, null)
                    : new AMapLocation(0, placeCity, placeDistrict);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /** 停止定位：还没报告的结果不再报告 */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }
}
