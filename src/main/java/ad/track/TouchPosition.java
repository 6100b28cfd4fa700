/*
 * Plain holder of touch-down and touch-up coordinates and the view size.
 */
package ad.track;

public class TouchPosition {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int width;
    public int height;
}
