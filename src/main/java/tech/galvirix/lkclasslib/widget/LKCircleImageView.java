/*
 * ImageView that rebuilds a circular path on every onDraw from the current width and height. The
 * normal ImageView drawing runs inside a clip to that circle, so anything outside it is not drawn.
 */
package tech.galvirix.lkclasslib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的ImageView: 内容裁成以短边为直径的居中圆
 */
public class LKCircleImageView extends ImageView {
    private final Path circle = new Path();

    public LKCircleImageView(Context context) {
        super(context);
    }

    public LKCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LKCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on every frame so the path follows size changes and circles from earlier frames do
        // not accumulate. For example, a 200x100 view gets centre (100, 50) and radius 50.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore bracket the clip so that drawing done on the same canvas after this
        // view is not clipped.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
