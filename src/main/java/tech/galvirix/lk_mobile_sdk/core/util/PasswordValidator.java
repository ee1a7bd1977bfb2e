/*
 * Checks input strings against anchored regular expressions, and matches rejects null or empty
 * input before any pattern runs.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、邮箱、密码字符、金额、数字
 */
public class PasswordValidator {

    /**
     * Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ALPHANUMERIC = Pattern.compile("^[A-Za-z0-9]+$");
    //整数或小数，输入中允许以小数点结尾
    private static final Pattern MONEY = Pattern.compile("^\\d+(\\.\\d*)?$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    //手机号（11位，1开头）
    public static boolean isMobile(String str) {
        return matches(MOBILE, str);
    }

    public static boolean isEmail(String str) {
        return matches(EMAIL, str);
    }

    //只含数字和字母
    public static boolean isAlphanumeric(String str) {
        return matches(ALPHANUMERIC, str);
    }

    public static boolean isMoney(String str) {
        return matches(MONEY, str);
    }

    //只含数字
    public static boolean isNumber(String str) {
        return matches(NUMBER, str);
    }

    private static boolean matches(Pattern pattern, String str) {
        return !TextUtils.isEmpty(str) && pattern.matcher(str).matches();
    }
}
