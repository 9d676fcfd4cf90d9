/*
 * Robolectric tests of the Update and OverlayService services against fake traffic counters set
 * through counters(). Update samples once a second on the main looper, advanced here with
 * idleMainLooper, and keeps today's row in DataBaseManager under a dd-MM-yyyy key. The overlay
 * reads Update's speeds at its own interval. Shared flags are strings in named preference files
 * set by setFlag.
 */
package com.Talvovan.speed.meter;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUsageServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Byte counters for ShadowTrafficStats; mobile transmit is always 0, so mobile use comes from
     * mobileRx alone.
     */
    private static void counters(int rx, int tx, int mobileRx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(0);
    }

    private void setFlag(String file, String key, String value) {
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification, or null when none is showing.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void updateWritesTodaysRowUpdatesItBroadcastsAndNotifiesUnlessHidden() {
        setFlag(SettingsFragment.HIDENOTIFYING, SettingsFragment.HIDEDATA, "false");
        setFlag(SettingsFragment.AUTOREFRESH_HEADER, SettingsFragment.AUTOREFRESH_DATA, "true");
        // A one-element array so the anonymous receiver can count broadcasts.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.intent.huapass"));
        // Today's date in the same form the table uses as its key.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        DataBaseManager db = new DataBaseManager(app);

        // The first sample only sets the baseline, so today's row is created with a total of 0.
        counters(10240, 1024, 0);
        Robolectric.buildService(Update.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(today), db.getAllDays());
        assertEquals(Collections.singletonList(0.0), db.getTotal());

        // Deltas since the baseline: rx 4096 plus tx 1024 is 5120 bytes, or 5 kb; mobile rx of
        // 1024 is 1 kb, which leaves 4 kb as wifi. The row is updated in place, not duplicated.
        counters(10240 + 4096, 1024 + 1024, 1024);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(today), db.getAllDays());
        assertEquals(1.0, db.getmobileDatafromcurrentdate(today), 0);
        assertEquals(4.0, db.getwifiDatafromcurrentdate(today), 0);
        assertEquals(Collections.singletonList(5.0), db.getTotal());
        assertEquals(5.0, Constant.totalDataUsed, 0);
        assertEquals(4, Update.dowloaded());
        assertEquals(1, Update.uploaded());
        // One broadcast per sample while auto-refresh is on.
        assertEquals(2, broadcasts[0]);
        assertEquals("Today 5.0kb", shown().extras.getString(Notification.EXTRA_TITLE));

        setFlag(SettingsFragment.HIDENOTIFYING, SettingsFragment.HIDEDATA, "true");
        setFlag(SettingsFragment.AUTOREFRESH_HEADER, SettingsFragment.AUTOREFRESH_DATA, "false");
        // With notifying hidden and auto-refresh off, the next tick removes the notification and
        // sends no broadcast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shown());
        assertEquals(2, broadcasts[0]);
    }

    @Test
    public void aRestartedUpdateGoesOnFromTodaysStoredRow() {
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        DataBaseManager db = new DataBaseManager(app);
        // Today's row already holds mobile 2048, wifi 1024 and total 3072.
        db.insertNumber(today, "2048", "1024", "3072");
        counters(0, 0, 0);
        // create() alone, without startCommand, starts the sampling.
        Robolectric.buildService(Update.class).create();
        counters(2048, 0, 1024);
        // A 2048-byte delta is 2 kb, so the total becomes 3074 and mobile becomes 2048 + 1 = 2049.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(today), db.getAllDays());
        assertEquals(Collections.singletonList(3072.0 + 2), db.getTotal());
        assertEquals(2049.0, Constant.mobileUsedperdayData, 0);
    }

    @Test
    public void overlayShowsTheSpeedsInTheChosenColoursAtTheIntervalMovesAndOpensTheApp() {
        app.getSharedPreferences(SettingsFragment.KeY_Widgetonoff, Context.MODE_PRIVATE).edit()
                .putInt("color", 0xffd32f2f).putInt("textcolor", 0xff0036dc).commit();
        setFlag(SettingsFragment.TIMEINTERVAL_HEADER, SettingsFragment.TIMEINTERVAL_DATA, "2000");
        counters(0, 0, 0);
        Robolectric.buildService(Update.class).create();
        ShadowLooper.idleMainLooper();
        // After the baseline, one second of 30 kb rx and 1 kb tx gives speeds of 30 and 1 kb/s.
        counters(30 * 1024, 1024, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        OverlayService overlay = controller.get();
        ShadowLooper.idleMainLooper();
        TextView down = OverlayService.myView.findViewById(R.id.download_text);
        assertEquals("30kb/s", down.getText().toString());
        assertEquals("1kb/s", ((TextView) OverlayService.myView.findViewById(R.id.upload_text)).getText().toString());
        assertEquals(0xffd32f2f, ((GradientDrawable) OverlayService.relativeLayout_parent.getBackground()).getColor().getDefaultColor());
        assertEquals(0xff0036dc, down.getCurrentTextColor());
        // With a 2000 ms interval the overlay has not refreshed after one second, so it still
        // shows 30.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("30kb/s", down.getText().toString());
        // At two seconds it refreshes; the counters have not moved, so the download speed reads 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0kb/s", down.getText().toString());

        long now = SystemClock.uptimeMillis();
        // A drag from (100,100) to (150,130) moves the window by the same offset, so its position
        // ends at (50,30).
        OverlayService.relativeLayout_parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        OverlayService.relativeLayout_parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 130, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) OverlayService.myView.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(30, params.y);

        // The activity is started from a service context, which needs FLAG_ACTIVITY_NEW_TASK.
        down.performClick();
        Intent opened = shadowOf(overlay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(OverlayService.myView.isAttachedToWindow());
        // Destroying the service must detach its view from the window.
        controller.destroy();
        assertFalse(OverlayService.myView.isAttachedToWindow());
    }
}
