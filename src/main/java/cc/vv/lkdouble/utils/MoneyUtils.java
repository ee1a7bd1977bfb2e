/*
 * A singleton that formats money to two decimals, copies text to the clipboard and picks the index
 * letter of a pinyin string. The two formatMoney methods are static and need no instance.
 */
package cc.vv.lkdouble.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 金额格式化（两位小数），以及复制文本、取拼音首字母
 */
public class MoneyUtils {
    private static MoneyUtils instance;

    public static MoneyUtils getInstance() {
        if (instance == null) {
            instance = new MoneyUtils();
        }
        return instance;
    }

    /**
     * 金额保留两位小数（多余的舍去），如 12.5 → "12.50"、6.666 → "6.66"
     */
    public static String formatMoney(double money) {
        // Double.toString avoids the long binary expansion of the double. ROUND_DOWN truncates
        // toward zero, so -6.666 gives "-6.66".
        return new BigDecimal(Double.toString(money)).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * 字符串金额保留两位小数，空串按 0 处理
     */
    public static String formatMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            return "0.00";
        }
        // Null is handled like empty. Text that is not a number makes the BigDecimal constructor
        // throw NumberFormatException.
        return new BigDecimal(money.trim()).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * 复制文本到剪贴板
     */
    public void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 拼音的首字母（大写），不是字母时返回 "#"
     */
    public String getFirstLetter(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        String first = pinyin.substring(0, 1).toUpperCase();
        // Only A to Z passes, so a leading digit or Chinese character gives "#".
        if (first.charAt(0) >= 'A' && first.charAt(0) <= 'Z') {
            return first;
        }
        return "#";
    }
}
