package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.NumberFormat;

import render.ChartOptions;
import render.SeriesOptions;

/**
 * Stand-in for the charting library's line chart view (not served on Maven Central): draws the
 * axes, the y maximum and title beside the y axis, and each series as a line in its options' colour,
 * within the x and y ranges of scale 0.
 * A range left unset (min above max) follows the data.
 */
public class LineChartView extends View {

    private final ChartData data;
    private final ChartOptions options;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context, ChartData data, ChartOptions options) {
        super(context);
        this.data = data;
        this.options = options;
    }

    /**
     * Redraws with the current series; may be called from any thread.
     */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = options.margins;
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        double minX = options.minX[0], maxX = options.maxX[0], minY = options.minY[0], maxY = options.maxY[0];
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE, dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
        for (ChartSeries series : data.seriesList) {
            for (int i = 0; i < series.getItemCount(); i++) {
                dataMinX = Math.min(dataMinX, series.getX(i));
                dataMaxX = Math.max(dataMaxX, series.getX(i));
                dataMinY = Math.min(dataMinY, series.getY(i));
                dataMaxY = Math.max(dataMaxY, series.getY(i));
            }
        }
        if (minX > maxX) { minX = dataMinX; maxX = dataMaxX; }
        if (minY > maxY) { minY = Math.min(minY, dataMinY); maxY = dataMaxY; }
        if (options.showAxes) {
            paint.setStrokeWidth(1);
            paint.setColor(options.xAxisColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
            paint.setColor(options.yAxisColor);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        // The y maximum and the y-axis title (the unit) beside the top of the y axis.
        paint.setColor(options.labelsColor);
        paint.setTextSize(options.labelsTextSize > 0 ? options.labelsTextSize : 12);
        paint.setTextAlign(Paint.Align.RIGHT);
        if (maxY >= minY) canvas.drawText(NumberFormat.getNumberInstance().format(maxY), left - 2, top + paint.getTextSize(), paint);
        canvas.drawText(options.yTitles[0], left - 2, top + 2 * paint.getTextSize(), paint);
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;
        for (int s = 0; s < data.seriesList.size() && s < options.renderers.size(); s++) {
            ChartSeries series = data.seriesList.get(s);
            SeriesOptions seriesOptions = options.renderers.get(s);
            paint.setColor(seriesOptions.color);
            paint.setStrokeWidth(seriesOptions.lineWidth);
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(
                        (float) (left + (series.getX(i - 1) - minX) / spanX * (right - left)),
                        (float) (bottom - (series.getY(i - 1) - minY) / spanY * (bottom - top)),
                        (float) (left + (series.getX(i) - minX) / spanX * (right - left)),
                        (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top)),
                        paint);
            }
        }
    }
}
