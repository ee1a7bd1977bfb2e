/*
 * Unlike AMap's class, this does not extend android.location.Location and carries no coordinates.
 */
package com.amap.api.location;

/**
 * 替身：高德定位 SDK 的定位结果。错误码 0 为成功，成功时有城市和区。
 */
public class AMapLocation {

    private final int errorCode;
    private final String city;
    private final String district;

    AMapLocation(int errorCode, String city, String district) {
        this.errorCode = errorCode;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
