/*
 * Contract for ring painters: a color, a size given height first, and drawing.
 */
package cc.vv.lkdouble.ui.view.progressbar;

import android.graphics.Canvas;

public interface Painter {
    public int getColor();

    public void setColor(int color);

    public void setSize(int height, int width);

    void draw(Canvas canvas);
}
