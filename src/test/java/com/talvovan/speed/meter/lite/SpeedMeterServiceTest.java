/*
 * Tests the lite speed meter service under Robolectric. It checks that the service goes to the
 * foreground with notification id 1, writes each second's download and upload speed into the title
 * and records each sample in rxHistory. While the screen is off, the growth counts only as session
 * usage. Destroying the service must remove the notification, both receivers and the
 * serviceRunning flag. restoreCounters resets the shadow counters after every test so their values
 * cannot leak.
 */
package com.talvovan.speed.meter.lite;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvovan.speed.meter.quickview.NotifDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeterServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @After
    public void restoreCounters() {
        ShadowTrafficStats.restoreDefaults();
    }

    private String title() {
        // Reads notification 1 from the NotificationManager shadow, where each update of the title
        // lands.
        return shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Sets both counters, then lets exactly one second's sample run.
     */
    private static void tick(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void showsTheSpeedOfTheCounterGrowthAndCleansUpWhenStopped() {
        // Display mode 1: download then upload, in bits (bytes times 8).
        context.getSharedPreferences("net", 0).edit().putInt("show_upload", 1).putBoolean("Use_bits", true).commit();
        ShadowTrafficStats.setTotalRxBytes(100000);
        ShadowTrafficStats.setTotalTxBytes(50000);
        ServiceController<SpeedMeterService> controller = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
        SpeedMeterService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        // The first tick takes the baselines; the next ones show each second's growth.
        ShadowLooper.idleMainLooper();
        // 5120 bytes times 8 is 40960 bits, which shows as 40 Kb/s. 2048 bytes times 8 is 16384
        // bits, which shows as 16 Kb/s.
        tick(100000 + 5 * 1024, 50000 + 2 * 1024);
        assertTrue(title(), title().startsWith("Down: 40 Kb/s   Up: 16 Kb/s   "));
        // 2621440 bytes (2.5 MB) times 8 is 20 Mb, and 100 bytes times 8 is 800 b.
        tick(100000 + 5 * 1024 + 2621440, 50000 + 2 * 1024 + 100);
        assertTrue(title(), title().startsWith("Down: 20 Mb/s   Up: 800 b/s   "));
        // The latest sample is stored in bits at sampleIndex.
        assertEquals(8 * 2621440, service.rxHistory[service.sampleIndex]);
        // Tapping it opens the quick overview.
        assertEquals(NotifDialogActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());

        BroadcastReceiver screen = service.screenReceivers.screenReceiver;
        BroadcastReceiver network = service.screenReceivers.receiver;
        // While the screen is off the loop stops; the tick after it comes on counts the growth as
        // usage only, not as one second's speed.
        int index = service.sampleIndex;
        long session = service.updateHandler.sessionBytes;
        screen.onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
        tick(100000 + 5 * 1024 + 2621440 + 1000000, 50000 + 2 * 1024 + 100);
        screen.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // The index stays unchanged and sessionBytes grows by the million bytes from the
        // screen-off time, while the title keeps the 20 Mb/s from before.
        assertEquals(index, service.sampleIndex);
        assertEquals(session + 1000000, service.updateHandler.sessionBytes);
        assertTrue(title(), title().startsWith("Down: 20 Mb/s   "));
        tick(100000 + 5 * 1024 + 2621440 + 1000000 + 1024, 50000 + 2 * 1024 + 100);
        // 1024 bytes times 8 is 8192 bits, which shows as 8 Kb/s. No upload growth gives 0 b/s.
        assertTrue(title(), title().startsWith("Down: 8 Kb/s   Up: 0 b/s   "));
        // After destroy there must be no active notification and neither receiver may still be
        // registered, and serviceRunning must be stored as false.
        controller.destroy();
        assertTrue(notifications.getActiveNotifications().length == 0);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver == screen || wrapper.broadcastReceiver == network);
        }
        assertFalse(context.getSharedPreferences("net", 0).getBoolean("serviceRunning", true));
    }
}
