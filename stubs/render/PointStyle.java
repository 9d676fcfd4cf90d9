package render;

/**
 * Stand-in for the charting library's point style (not served on Maven Central); code is the value
 * SeriesOptions.pointStyle takes.
 */
public enum PointStyle {
    POINT(6);

    public final int code;

    PointStyle(int code) {
        this.code = code;
    }
}
