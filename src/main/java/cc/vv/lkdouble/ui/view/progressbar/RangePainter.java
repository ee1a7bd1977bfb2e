/*
 * Adds a value range and current progress to Painter, for proportional arcs.
 */
package cc.vv.lkdouble.ui.view.progressbar;

public interface RangePainter extends Painter {

    public void setProgress(float value);

    public void setMin(float value);

    public void setMax(float value);

}
