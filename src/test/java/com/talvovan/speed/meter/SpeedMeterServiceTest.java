/*
 * Runs the full speed meter service under Robolectric against simulated traffic counters, network
 * state and "net" preferences, then reads back its foreground notification, its stored date and
 * its static fields. Each test seeds the preferences and the ShadowTrafficStats counters, then
 * calls start, which sets the active network and builds and starts the service. The test then
 * advances the main looper one second at a time with tick, so the service takes one sample per
 * second. The controller field keeps the running service so that stop can destroy it after every
 * test.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeterServiceTest {
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("net", 0);
	ServiceController<SpeedMeterService> controller;

	/**
	 * A negative type installs no active network at all. Any other type installs a connected
	 * NetworkInfo of that type on the shadow ConnectivityManager.
	 */
	static void network(Context app, int type) {
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	SpeedMeterService start(int type) {
		network(app, type);
		// one-line layout: the speed goes to the title, the usage to the text
		prefs.edit().putInt("NotificationLayout", 1).putBoolean("hasFeatureTelephony", true).putString("date", PermanentBroadcastTest.day(0)).commit();
		controller = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
		// The first second after start takes the counters' current values as the baseline, so a
		// later tick shows only the growth after this point.
		tick(1);
		return controller.get();
	}

	/**
	 * Runs every main-looper callback that falls due within the given seconds, and the service's
	 * once-a-second updates run only this way.
	 */
	static void tick(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	@After
	public void stop() {
		// Destroying the service after each test keeps its posted callbacks and foreground state
		// out of the next test. The null check covers a test that fails before any service is
		// built.
		if (controller != null) controller.destroy();
	}

	@Test
	public void foregroundNotificationShowsSpeedFromCounterGrowthAndDayUsage() {
		ShadowTrafficStats.setTotalRxBytes(1000000);
		ShadowTrafficStats.setTotalTxBytes(100000);
		// As the assertions below show, today2 feeds the WiFi usage figure (3) and today1 feeds
		// the mobile usage figure (2), both in MB.
		prefs.edit().putFloat("today2", 3 * 1048576f).putFloat("today1", 2 * 1048576f).putFloat("received1", 0).commit();
		SpeedMeterService service = start(ConnectivityManager.TYPE_WIFI);

		// In one second 5120 bytes arrive and 1024 leave, and the title adds them: 6144 / 1024 = 6
		// KB.
		ShadowTrafficStats.setTotalRxBytes(1000000 + 5 * 1024);
		ShadowTrafficStats.setTotalTxBytes(100000 + 1024);
		tick(1);
		Notification n = shadowOf(service).getLastForegroundNotification();
		String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(title, title.startsWith(app.getString(R.string.SpeedTitle) + " 6 " + app.getString(R.string.KB)));
		assertTrue(text, text.contains(app.getString(R.string.mobile_usage) + " 2"));
		assertTrue(text, text.contains(app.getString(R.string.WifiUsage) + " 3"));
		// base icon plus 6 whole KB: a drawable
		int icon = n.getSmallIcon().getResId();
		// The small icon is the base drawable plus the whole KB figure, here 6, and that offset
		// must still name a real drawable.
		assertEquals(R.drawable.speedometer1_0 + 6, icon);
		assertNotNull(app.getDrawable(icon));
		assertNotNull(n.contentIntent);
	}

	@Test
	public void staleDateIsClosedByPermanentBroadcast() {
		network(app, -1);
		// An old stored day makes the service hand that day to PermanentBroadcast.
		// PermanentBroadcast records it in "netdate" under the key asserted below, and the service
		// then stores today.
		prefs.edit().putString("date", "01-01-2020").commit();
		controller = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
		tick(1);
		assertTrue(app.getSharedPreferences("netdate", 0).contains("101-01-2020"));
		assertEquals(PermanentBroadcastTest.day(0), prefs.getString("date", ""));
	}

	@Test
	public void iconOffsetFollowsTheSpeedRangeAndResolves() {
		ShadowTrafficStats.setTotalRxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
		SpeedMeterService service = start(ConnectivityManager.TYPE_WIFI);
		// The running total grows by exactly growth[i] per tick. 1536 bytes shows "1" with offset
		// 1, 1572864 bytes (1.5 MB) shows "1.5" with offset 1005, and 300 MB shows "300" with
		// offset 1281.
		int[] growth = {1536, 1572864, 300 * 1048576};
		int[] offset = {1, 1005, 1281};
		String[] value = {"1", "1.5", "300"};
		int total = 0;
		for (int i = 0; i < growth.length; i++) {
			ShadowTrafficStats.setTotalRxBytes(total += growth[i]);
			tick(1);
			Notification n = shadowOf(service).getLastForegroundNotification();
			assertEquals(R.drawable.speedometer1_0 + offset[i], n.getSmallIcon().getResId());
			assertNotNull(app.getDrawable(n.getSmallIcon().getResId()));
			assertTrue(n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString().startsWith(value[i] + " "));
		}
	}

	@Test
	public void notificationOpensMainWhenOpendialogSaysSo() {
		// An opendialog value of 1 makes the notification's content intent open Main.
		prefs.edit().putInt("opendialog", 1).commit();
		Notification n = shadowOf(start(ConnectivityManager.TYPE_WIFI)).getLastForegroundNotification();
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bitsModeMultipliesByEight() {
		ShadowTrafficStats.setTotalRxBytes(1000000);
		ShadowTrafficStats.setTotalTxBytes(0);
		prefs.edit().putBoolean("Use_bits", true).commit();
		SpeedMeterService service = start(ConnectivityManager.TYPE_WIFI);
		// In bits mode, 2048 bytes in a second is 2 KB times 8, which shows as 16 Kb.
		ShadowTrafficStats.setTotalRxBytes(1000000 + 2048);
		tick(1);
		String title = shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		assertTrue(title, title.startsWith(app.getString(R.string.SpeedTitle) + " 16 " + app.getString(R.string.Kb)));
	}

	@Test
	public void hidesAfterIdleTimeout() {
		// With both hide flags and a timeout of 3, three seconds without counter growth take the
		// service out of the foreground and clear notifAllowed.
		prefs.edit().putBoolean("hide_icon", true).putBoolean("hide_notification_too", true).putInt("hide_timeout", 3).commit();
		SpeedMeterService service = start(ConnectivityManager.TYPE_WIFI);
		assertFalse(shadowOf(service).isForegroundStopped());
		tick(3);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(SpeedMeterService.notifAllowed);
	}

	@Test
	public void hiddenIconPostsOnTheMinChannelUntilTrafficReturns() {
		ShadowTrafficStats.setTotalRxBytes(0);
		// With only hide_icon set, the idle service stays in the foreground but posts on a channel
		// of minimum importance. Growth of 100000 bytes moves it back to NotifBuilder.CHANNEL_ID.
		prefs.edit().putBoolean("hide_icon", true).putInt("hide_timeout", 3).commit();
		SpeedMeterService service = start(ConnectivityManager.TYPE_WIFI);
		tick(4);
		String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
		assertEquals(NotificationManager.IMPORTANCE_MIN, app.getSystemService(NotificationManager.class).getNotificationChannel(channel).getImportance());
		ShadowTrafficStats.setTotalRxBytes(100000);
		tick(3);
		assertEquals(NotifBuilder.CHANNEL_ID, shadowOf(service).getLastForegroundNotification().getChannelId());
	}

	@Test
	public void monthlyUsageAgainstLimitOnMobile() {
		ShadowTrafficStats.setMobileRxBytes(0);
		ShadowTrafficStats.setMobileTxBytes(0);
		// A month's 512 against a limit of 1024 shows "(50". Raising the figure to 2048, then
		// calling refreshTrafficState and ticking once, gives "(200" with the "more than" prefix.
		prefs.edit().putBoolean("show_monthly_usage", true).putInt("limit", 1024).putFloat("thismonthmob", 512f)
				.putFloat("today1", 0).putFloat("received1", 0).putInt("mob_interface", -5).commit();
		start(ConnectivityManager.TYPE_MOBILE);
		tick(1);
		assertTrue(SpeedMeterService.signalText.toString(), SpeedMeterService.signalText.toString().contains("(50"));
		prefs.edit().putFloat("thismonthmob", 2048f).commit();
		SpeedMeterService.refreshTrafficState(app);
		tick(1);
		assertTrue(SpeedMeterService.signalText.toString().startsWith(app.getString(R.string.monthly_usage_more_than)));
		assertTrue(SpeedMeterService.signalText.toString().contains("(200"));
	}
}
