package chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the charting library's series (not served on Maven Central): a titled list of
 * x, y points.
 */
public class ChartSeries {

    public final String title;
    private final List<double[]> points = new ArrayList<>();

    public ChartSeries() {
        this("");
    }

    public ChartSeries(String title) {
        this.title = title;
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
