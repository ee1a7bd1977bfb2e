/*
 * Key under which location data is put into and read from an Intent or Bundle.
 */
package cc.vv.lkdouble.global;

public class LocationExtra {
    /**
     * 定位数据携带的Key
     */
    public static final String KEY_LOCATION = "location";
}
