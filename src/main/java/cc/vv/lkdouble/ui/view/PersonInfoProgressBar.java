/*
 * Horizontal ProgressBar. Both constructors pass progressBarStyleHorizontal as the default style
 * attribute, so a layout that declares it without a style still draws a bar.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 个人资料完成度进度条(水平样式)
 */
public class PersonInfoProgressBar extends ProgressBar {

    public PersonInfoProgressBar(Context context) {
        this(context, null);
    }

    public PersonInfoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
