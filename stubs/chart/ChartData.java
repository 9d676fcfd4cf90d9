package chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the charting library's data set (not served on Maven Central): the series a chart
 * draws.
 */
public class ChartData {

    public List<ChartSeries> seriesList;

    public ChartData() {
        this(0);
    }

    public ChartData(int capacity) {
        this.seriesList = new ArrayList<>(capacity);
    }

    public void clear() {
        seriesList.clear();
    }

    public void addSeries(ChartSeries series) {
        seriesList.add(series);
    }
}
