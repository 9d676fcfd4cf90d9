/*
 * Runs the speed meter service against scripted Robolectric traffic counters, giving one second of
 * main-looper time per sample. It then opens the notification dialog activity and checks the
 * session time, the session usage and both chart series. The service is started while the counters
 * read zero, and the first expected sample of 3.0 is measured from there. The activity is built
 * only after two samples exist, and a final tick checks that its series keep moving while it is
 * open.
 */
package com.talvovan.speed.meter.quickview;

import android.content.Context;

import com.talvovan.speed.meter.lite.SpeedMeterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotifDialogActivityTest {

    @After
    public void restoreCounters() {
        // ShadowTrafficStats keeps its totals in static state, so without this reset they would
        // leak into later tests in the same run.
        ShadowTrafficStats.restoreDefaults();
    }

    /**
     * Takes cumulative totals, not deltas, and then runs one second of main-looper time against
     * them.
     */
    private static void tick(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void showsTheSessionAndChartsTheServicesSamples() {
        Context context = RuntimeEnvironment.getApplication();
        // The test expects a second series that matches the upload deltas.
        context.getSharedPreferences("net", 0).edit().putInt("show_upload", 1).commit();
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Second 1 brings 3 MiB down and 1 MiB up (3 << 20 is 3 × 1,048,576 bytes).
        tick(3 << 20, 1 << 20);
        // Second 2 brings totals of 5 MiB and 1.5 MiB, so the deltas are 2.0 and 0.5, and the
        // session uses 5 + 1.5 = 6.5.
        tick(5 << 20, (1 << 20) + (1 << 19));

        NotifDialogActivity activity = Robolectric.buildActivity(NotifDialogActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("0:00:03", activity.sessionTime.getText().toString());
        assertEquals("6.5 MB", activity.sessionUsage.getText().toString());
        // Past 1200 KB/s the chart is in MB/s; the latest sample is at x 60, the one before at 59.
        assertEquals("MB/s", activity.chartOptions.yTitles[0]);
        assertEquals(2, activity.chartData.seriesList.size());
        assertEquals(2.0, activity.firstSeries.getY(60), 1e-9);
        assertEquals(0.5, activity.secondSeries.getY(60), 1e-9);
        assertEquals(3.0, activity.firstSeries.getY(59), 1e-9);
        assertEquals(1.0, activity.secondSeries.getY(59), 1e-9);
        // Only two samples exist, so the slot before them still holds 0.
        assertEquals(0.0, activity.firstSeries.getY(58), 1e-9);

        // The next second's sample moves along.
        tick(6 << 20, (1 << 20) + (1 << 19));
        // A 6 MiB total gives a 1 MiB delta at x 60, and the earlier 2.0 shifts to x 59.
        assertEquals(1.0, activity.firstSeries.getY(60), 1e-9);
        assertEquals(2.0, activity.firstSeries.getY(59), 1e-9);
    }
}
