/*
 * start stores the chart view and begins the loop; handleMessage re-posts itself every second
 * until the activity is destroyed. Each tick reads SpeedMeterService.instance, writes the session
 * labels, rebuilds firstValues and secondValues from the ring histories, picks the scale from
 * peakValue, and refills chartData from the series before repainting. All chart state lives on the
 * activity; this class only owns the view reference.
 */
package core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import service.SpeedDisplayMode;

import chart.ChartSeries;
import chart.LineChartView;

import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.quickview.NotifDialogActivity;

/**
 * The quick overview's one-second loop (message 1) while the lite meter runs: session time and
 * usage, and the chart of the service's last 61 samples (oldest at x 0, latest at 60), in KB/s or,
 * once the peak passes 1200 KB/s, in MB/s. With the total display mode one series carries down
 * plus up; otherwise the first is down and the second up.
 */
public final class UpdateHandler extends Handler {

    private final NotifDialogActivity activity;
    private LineChartView chartView;

    public UpdateHandler(NotifDialogActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * start must run before the first tick, since handleMessage repaints chartView unconditionally
     * once the service exists.
     */
    public void start(LineChartView chartView) {
        this.chartView = chartView;
        // Clearing pending ticks first keeps a repeated start from running two loops at once.
        removeMessages(1);
        sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
        SpeedMeterService service = SpeedMeterService.instance;
        // A destroyed activity gets no re-post, which is what ends the loop.
        if (msg.what != 1 || activity.isDestroyed()) {
            return;
        }
        // Posted before the service check, so the loop keeps polling until the service appears.
        sendEmptyMessageDelayed(1, 1000);
        if (service == null) {
            return;
        }
        long seconds = service.tickCount;
        // For example, 3725 ticks show as "1:02:05".
        activity.sessionTime.setText(seconds / 3600 + ":" + activity.twoDigitFormat.format(seconds / 60 % 60) + ":" + activity.twoDigitFormat.format(seconds % 60));
        double megabytes = service.updateHandler.sessionBytes / 1048576.0;
        // For example, 2621440 bytes give 2.5 MB; 1536 MB or more switches to GB.
        activity.sessionUsage.setText(megabytes < 1024 ? activity.twoDecimalFormat.format(megabytes) + activity.mbSuffix : activity.twoDecimalFormat.format(megabytes / 1024) + activity.gbSuffix);

        boolean twoSeries = service.displayMode != SpeedDisplayMode.SHOW_TOTAL;
        for (int i = 0; i <= 60; i++) {
            // sampleIndex holds the newest sample, so slot sampleIndex + 1 is the oldest. With
            // sampleIndex 10, i 0 reads slot 11 and i 60 reads slot 10.
            int slot = (service.sampleIndex + 1 + i) % 61;
            activity.firstValues[i] = service.rxHistory[slot] / 1024.0;
            activity.secondValues[i] = service.txHistory[slot] / 1024.0;
            if (!twoSeries) {
                activity.firstValues[i] += activity.secondValues[i];
            }
            // peakValue is never lowered here, so once a peak passes 1200 KB/s the chart stays in
            // MB/s.
            activity.peakValue = Math.max(activity.peakValue, activity.firstValues[i] + (twoSeries ? activity.secondValues[i] : 0));
        }
        // For example, a peak of 1500 KB/s gives scale 1024 and an axis top of about 1.46 MB/s.
        activity.scale = activity.peakValue > 1200 ? 1024 : 1;
        activity.chartOptions.yTitles[0] = activity.scale > 1
                ? (activity.useBits ? activity.mbitRateUnit : activity.mbyteRateUnit)
                : (activity.useBits ? activity.kbitRateUnit : activity.kbyteRateUnit);
        // The floor of 1 keeps the axis from collapsing when all samples are zero.
        activity.chartOptions.setYAxisMax(Math.max(1, activity.peakValue / activity.scale), 0);
        // Clearing here and re-adding in fill means only the series drawn this tick are in the
        // data; with total mode the second series is left out.
        activity.chartData.clear();
        fill(activity.firstSeries, activity.firstValues);
        if (twoSeries) {
            fill(activity.secondSeries, activity.secondValues);
        }
        chartView.repaint();
    }

    /**
     * Empties the series, divides each value by the current scale, and adds the series back to
     * chartData.
     */
    private void fill(ChartSeries series, double[] values) {
        series.clear();
        for (int i = 0; i <= 60; i++) {
            series.add(activity.xValues[i], values[i] / activity.scale);
        }
        activity.chartData.addSeries(series);
    }
}
