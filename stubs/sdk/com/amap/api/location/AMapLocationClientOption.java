/*
 * Only Hight_Accuracy exists here; AMap also has Battery_Saving and Device_Sensors modes.
 */
package com.amap.api.location;

/**
 * 替身：高德定位 SDK 的定位选项。替身记下选项，不按它们改变行为（每次 startLocation 报一次）。
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {Hight_Accuracy}

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }
}
