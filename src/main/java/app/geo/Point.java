/*
 * Mutable x/y coordinate pair with one lazily created shared instance.
 */
package app.geo;

public class Point {
    public double x, y;

    public static Point instance;

    public static Point getInstance() {
        if (instance == null) {
            instance = new Point();
        }
        return instance;
    }
}
