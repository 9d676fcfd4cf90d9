/*
 * Drives Main through launch, one-second ticks and pause, with ShadowTrafficStats supplying the
 * byte counters and SharedPreferences seeded beforehand. The first test checks the figures each
 * label shows over time: yesterday's usage, current speeds, peak, average and the foreground flag.
 * The second checks that a result from the notification-settings screen reaches the callback that
 * refreshes the status label. yesterday() formats dates with Main.dateFormat, so the seeded keys
 * match the ones Main reads.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void opensShowsFiguresAndFollowsCountersEachSecond() {
		Context app = RuntimeEnvironment.getApplication();
		// Keys are a "1" or "2" prefix plus a date; the two yesterday entries of 0.25 each add up
		// to the "0.5 MB" shown, so the label sums both prefixes. commit() writes synchronously,
		// so the values exist before the activity reads them.
		app.getSharedPreferences("netdate", 0).edit().putFloat("1" + yesterday(), 0.25f).putFloat("2" + yesterday(), 0.25f).commit();
		// These baseline counters are set before launch, so the first reading has no difference
		// and shows "0 KB/s".
		ShadowTrafficStats.setTotalRxBytes(10000);
		ShadowTrafficStats.setTotalTxBytes(5000);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
		Main main = controller.get();

		assertEquals(main, Main.context);
		assertEquals("0.5 MB", main.lastLabel.getText().toString());
		assertEquals("0 KB/s", main.downloadLabel.getText().toString());
		assertTrue(app.getSharedPreferences("net", 0).getBoolean("MainInForeground", false));
		// the licence check refuses: the meter is not started
		assertNull(shadowOf(main).getNextStartedService());

		// Adding 20480 received bytes (20 KB) and 1024 sent bytes (1 KB) before one idle second
		// yields 20 KB/s and 1 KB/s.
		ShadowTrafficStats.setTotalRxBytes(10000 + 20480);
		ShadowTrafficStats.setTotalTxBytes(5000 + 1024);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("20 KB/s", main.downloadLabel.getText().toString());
		assertEquals("1 KB/s", main.uploadLabel.getText().toString());
		assertEquals("20 KB/s", main.peakDownloadLabel.getText().toString());

		// The counters do not change in this second, so download falls to 0 while the peak keeps
		// 20. The average of 6.7 matches 20 KB over three readings: 20 / 3 ≈ 6.67, rounded to one
		// decimal.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("0 KB/s", main.downloadLabel.getText().toString());
		assertEquals("20 KB/s", main.peakDownloadLabel.getText().toString());
		assertEquals("6.7 KB/s", main.averageLabel.getText().toString());

		// After pause the foreground flag is cleared. Another 20 KB arrives over two idle seconds,
		// yet the label stays at 0, so the per-second refresh no longer runs while Main is paused.
		controller.pause();
		assertTrue(!app.getSharedPreferences("net", 0).getBoolean("MainInForeground", true));
		ShadowTrafficStats.setTotalRxBytes(10000 + 40960);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("0 KB/s", main.downloadLabel.getText().toString());
	}

	@Test
	public void launchersHandResultsToTheirCallbacks() {
		Context app = RuntimeEnvironment.getApplication();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Tapping the status label opens the app's notification settings for a result.
		main.statusLabel.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked.intent.getAction());
		// ServiceRunning is written before the result is delivered, so the callback reads it and
		// shows the running text.
		app.getSharedPreferences("net", 0).edit().putBoolean("ServiceRunning", true).commit();
		shadowOf(main).receiveResult(asked.intent, android.app.Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.main_running), main.statusLabel.getText().toString());
	}

	/**
	 * Same date shape as PermanentBroadcastTest.day(-1), built with the formatter Main itself
	 * uses.
	 */
	private static String yesterday() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, -1);
		return Main.dateFormat.format(c.getTime());
	}
}
