/*
 * Marker type for ring painters; it adds nothing to Painter.
 */
package cc.vv.lkdouble.ui.view.progressbar;

public interface RingPainter extends Painter {

}
