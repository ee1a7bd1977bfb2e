/*
 * A singleton that adds a length cap to an EditText while keeping the filters it already has.
 */
package cc.vv.lkdouble.utils;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * 限制输入框的最大字数
 */
public class InputLimiter {
    private static InputLimiter instance;

    public static InputLimiter getInstance() {
        if (instance == null) {
            instance = new InputLimiter();
        }
        return instance;
    }

    /**
     * 在输入框已有的过滤器之后加上最多 maxLength 个字符的限制
     */
    public void limitLength(Activity activity, EditText editText, int maxLength) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        // The new filter goes last. Calling this twice leaves two LengthFilters, and the smaller
        // maximum is the one that holds.
        filters[old.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filters);
    }
}
