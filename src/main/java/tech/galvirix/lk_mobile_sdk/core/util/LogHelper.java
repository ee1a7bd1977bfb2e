/*
 * Writes an info log line "tag: msg" through LKLogUtils.i.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * 日志（由 LKLogUtils 输出）
 */
public class LogHelper {

    public static void log(String tag, String msg) {
        LKLogUtils.i(tag + ": " + msg);
    }
}
