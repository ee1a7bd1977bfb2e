/*
 * ProgressBar subclass with no added behaviour. Its three constructors pass straight through, so
 * it can be created in code or from XML, with or without a default style attribute.
 */
package tech.galvirix.lkclasslib.widget.Loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的转圈动画(不确定进度的ProgressBar), 用setVisibility显示和隐藏
 */
public class LKLoadingView extends ProgressBar {

    public LKLoadingView(Context context) {
        super(context);
    }

    public LKLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LKLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
