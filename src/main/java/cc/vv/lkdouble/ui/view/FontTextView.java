/*
 * A TextView that applies the application-wide typeface held by RedPacketApplication when it is
 * constructed, and again whenever setTypefaceName is called.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.vv.lkdouble.global.RedPacketApplication;

/**
 * 使用全局字体的TextView
 **/
public class FontTextView extends TextView {


    private String typefaceName = "";

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(RedPacketApplication.typeface);
    }

    /**
     * 获取typeface名字
     *
     * @return 名字
     */
    public String getTypefaceName() {
        return typefaceName;
    }

    /**
     * 重新应用全局字体，参数未使用
     *
     * @param typefaceName 名字
     */
    public void setTypefaceName(String typefaceName) {
        // Reapplies the same shared typeface; typefaceName stays unchanged, so getTypefaceName
        // does not reflect this call.
        setTypeface(RedPacketApplication.typeface);
        System.gc();
    }

}
