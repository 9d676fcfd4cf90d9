package render;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the charting library's chart renderer settings (not served on Maven Central). The
 * chart view reads the axis ranges of scale 0, the margins, the axis colours and the series
 * options; the other settings are kept as callers set them. It starts with one scale, whose
 * ranges are unset (min above max) until set.
 */
public class ChartOptions {

    public static final Typeface defaultTypeface = Typeface.DEFAULT;

    public float titleTextSize;
    public String typefaceName;
    public boolean showAxes;
    public int xAxisColor;
    public int yAxisColor;
    public boolean showLabels;
    public boolean showTickMarks;
    public boolean showValues;
    public int labelsColor;
    public float labelsTextSize;
    public boolean showLegend;
    public float legendTextSize;
    public boolean showGridX;
    public boolean showGridY;
    public List<SeriesOptions> renderers = new ArrayList<>();
    public boolean antialiasing;
    public int[] margins = {20, 30, 10, 20};
    public int legendHeight;
    public String xTitle;
    public float axisTitleTextSize;
    public int xLabels;
    public int yLabels;
    public int orientation;
    public Map<Double, String> xTextLabels;
    public Map<Integer, Map<Double, String>> yTextLabels;
    public boolean panXEnabled;
    public boolean panYEnabled;
    public boolean zoomXEnabled;
    public boolean zoomYEnabled;
    public int marginsColor;
    public Map<Integer, double[]> initialRange;
    public float pointSize;
    public Paint.Align xLabelsAlign;
    public float xLabelsPadding;
    public float yLabelsVerticalPadding;
    public int xLabelsColor;
    public int scalesCount;
    public String[] yTitles = {""};
    public Paint.Align[] yLabelsAlign;
    public Paint.Align[] yAxisAlign;
    public int[] yLabelsColors = new int[1];
    public NumberFormat[] yLabelFormats;
    public double[] minX = {Double.MAX_VALUE};
    public double[] maxX = {-Double.MAX_VALUE};
    public double[] minY = {Double.MAX_VALUE};
    public double[] maxY = {-Double.MAX_VALUE};
    public int[] gridColors;
    public boolean applyBackgroundColor;

    public void setXAxisMin(double value, int scale) {
        minX[scale] = value;
    }

    public void setXAxisMax(double value, int scale) {
        maxX[scale] = value;
    }

    public void setYAxisMin(double value, int scale) {
        minY[scale] = value;
    }

    public void setYAxisMax(double value, int scale) {
        maxY[scale] = value;
    }
}
