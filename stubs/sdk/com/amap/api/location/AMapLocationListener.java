/*
 * Receives each stub report on the main thread.
 */
package com.amap.api.location;

/**
 * 替身：高德定位 SDK 的定位结果监听。
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
