/*
 * Checks whether an active network exists and is connected, and reports its type, both through
 * ConnectivityManager's active network info.
 */
package tech.galvirix.lkclasslib.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LKNetUtil {

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_WIFI、TYPE_MOBILE等, 无网络时为-1
     */
    public int getNetworkType(Context context) {
        // getNetworkType is an instance method, unlike the others, so it needs an LKNetUtil
        // object.
        NetworkInfo info = activeNetwork(context);
        // Returns -1 both when there is no active network and when it exists but is not connected.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
