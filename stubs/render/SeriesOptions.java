package render;

import android.graphics.Paint;

import java.util.List;

/**
 * Stand-in for the charting library's per-series renderer settings (not served on Maven Central).
 * The chart view draws a series as a line of lineWidth in color.
 */
public class SeriesOptions {

    public int color;
    public List<double[]> ranges;
    public int pointStyle;
    public float pointStrokeWidth;
    public float lineWidth;
    public float valuesTextSize;
    public float valuesSpacing;
    public Paint.Align valuesAlign;
    public int annotationsColor;
}
