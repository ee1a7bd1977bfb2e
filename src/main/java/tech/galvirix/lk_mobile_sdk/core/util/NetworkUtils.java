/*
 * Reports whether a network is available by delegating to LKNetUtil.hasNetwork.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.content.Context;

import tech.galvirix.lkclasslib.common.util.LKNetUtil;

/**
 * 网络状态（由 LKNetUtil 判断）
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return LKNetUtil.hasNetwork(context);
    }
}
