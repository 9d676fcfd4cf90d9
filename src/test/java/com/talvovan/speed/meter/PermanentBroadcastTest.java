/*
 * Sends PermanentBroadcast intents for date change, boot, shutdown, Wi-Fi and connectivity
 * changes, and checks the three preference files it keeps. The shown results fix the key scheme:
 * prefix 1 follows mobile counters and prefix 2 follows total (Wi-Fi) counters; "today" holds the
 * day's bytes, and "received" holds the counter value at which they were last counted. Each event
 * adds the counters' growth since "received" to "today" and moves the baseline. "netdate" keeps
 * closed days in MB under prefix plus date, and day(offset) builds those dates with
 * Main.dateFormat.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class PermanentBroadcastTest {
	/**
	 * JUnit builds a new instance for each test, so these handles are opened again against the
	 * application Robolectric provides for that test.
	 */
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences net = app.getSharedPreferences("net", 0);
	SharedPreferences netdate = app.getSharedPreferences("netdate", 0);
	SharedPreferences netapp = app.getSharedPreferences("netapp", 0);

	/**
	 * onReceive is called directly on a new receiver, with no broadcast delivery or intent filter
	 * involved.
	 */
	void receive(String action) {
		new PermanentBroadcast().onReceive(app, new Intent(action));
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return Main.dateFormat.format(c.getTime());
	}

	@Test
	public void dateChangeClosesTheDaySumsTheCycleAndSetsTheAlarm() {
		SpeedMeterServiceTest.network(app, -1);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -5);
		// The stored date differs from today, so the broadcast closes that day. The billing cycle
		// is set to start five days ago.
		net.edit().putString("date", "01-01-2020").putFloat("today1", 3 * 1048576f).putFloat("received1", 0)
				.putFloat("today2", 1048576f).putInt("startingDay", start.get(Calendar.DATE))
				.putInt("startingMonth", start.get(Calendar.MONTH)).commit();
		// Three netdate entries: today 0.5, yesterday 7, and 40 days ago 100.
		netdate.edit().putFloat("1" + day(0), 0.5f).putFloat("1" + day(-1), 7f).putFloat("1" + day(-40), 100f).commit();

		receive("com.sourabh.ACTION_DATE_CHANGED");

		// The closed day's bytes are stored in MB: 3 × 1048576 bytes becomes 3, and 1048576
		// becomes 1.
		assertEquals(3f, netdate.getFloat("101-01-2020", 0), 0.001f);
		assertEquals(1f, netdate.getFloat("201-01-2020", 0), 0.001f);
		assertEquals(day(0), net.getString("date", ""));
		// Today's netdate figure of 0.5 MB is loaded back into today1 as bytes, while today2
		// starts from zero.
		assertEquals(0.5f * 1048576f, net.getFloat("today1", 0), 1f);
		assertEquals(0f, net.getFloat("today2", -1), 0f);
		// The cycle sum is 7: yesterday counts, the 40-day-old entry falls before the cycle start,
		// and today's 0.5 is not added.
		assertEquals(7f, net.getFloat("thismonthmob", 0), 0.001f);
		assertEquals(7f, SpeedMeterService.monthlyMobileBase, 0.001f);
		assertEquals(",", netapp.getString("uidset", ""));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		// a cycle starting five days on began 25 days ago: the day before it is not summed
		Calendar today = Calendar.getInstance();
		net.edit().putString("date", "01-01-2020").putInt("startingDay", today.get(Calendar.DATE) + 5)
				.putInt("startingMonth", today.get(Calendar.MONTH)).commit();
		// An entry of 100 one day before the cycle start; counting it would make the total 107.
		netdate.edit().putFloat("1" + day(-26), 100f).commit();
		receive("com.sourabh.ACTION_DATE_CHANGED");
		assertEquals(7f, net.getFloat("thismonthmob", 0), 0.001f);
	}

	@Test
	public void bootAfterSafeShutdownAndAfterCrash() {
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_WIFI);
		ShadowTrafficStats.setTotalRxBytes(4000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		ShadowTrafficStats.setMobileRxBytes(300);
		ShadowTrafficStats.setMobileTxBytes(200);
		// The flag is set and droid_ver matches the running SDK, so the first boot takes the path
		// for a shutdown that was recorded.
		net.edit().putString("date", day(0)).putBoolean("safe_shutdown", true).putInt("droid_ver", Build.VERSION.SDK_INT)
				.putFloat("received1", 77).putFloat("received2", 88).commit();
		netapp.edit().putString("uidset", "10005,").putLong("w+10005", 999).commit();
		receive(Intent.ACTION_BOOT_COMPLETED);
		// After that boot both baselines are 0, the flag is cleared and the app baseline w+10005
		// is reset to 0.
		assertEquals(0f, net.getFloat("received1", -1), 0f);
		assertEquals(0f, net.getFloat("received2", -1), 0f);
		assertFalse(net.getBoolean("safe_shutdown", true));
		assertEquals(0L, netapp.getLong("w+10005", -1));
		// the licence check refuses: the meter is not started
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// The flag is now false, so this boot is handled like a crash: the baselines become the
		// current counters, 4000 + 1000 = 5000 in total and 300 + 200 = 500 on mobile.
		receive(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(5000f, net.getFloat("received2", -1), 0f);
		assertEquals(500f, net.getFloat("received1", -1), 0f);
	}

	@Test
	public void shutdownKeepsTodaysTotalsAndUidset() {
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_MOBILE);
		ShadowTrafficStats.setMobileRxBytes(3000);
		ShadowTrafficStats.setMobileTxBytes(2000);
		// Here 50 unsaved bytes are waiting in pendingUsage.
		SpeedMeterService.pendingUsage = 50;
		net.edit().putFloat("today1", 100).putFloat("received1", 1000).putFloat("today2", 10).commit();
		netapp.edit().putString("uidset", "10005,").putString("uidsetextra", "10007").commit();
		receive(Intent.ACTION_SHUTDOWN);
		// Mobile counters total 5000; 5000 − 1000 = 4000 is added to today1's 100, and today2
		// gains the pending 50 (10 + 50 = 60).
		assertEquals(4100f, net.getFloat("today1", 0), 0f);
		assertEquals(60f, net.getFloat("today2", 0), 0f);
		assertTrue(net.getBoolean("safe_shutdown", false));
		String uidset = netapp.getString("uidset", "");
		// uidsetextra is merged into uidset with a trailing comma, beside the entry that was
		// already there.
		assertTrue(uidset, uidset.contains("10005,") && uidset.contains("10007,"));
		assertEquals(SpeedMeterService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void wifiAndConnectivityChangesCommitTheDayTotals() {
		ShadowTrafficStats.setTotalRxBytes(9000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_WIFI);
		// 40 bytes are pending when Wi-Fi changes state.
		SpeedMeterService.pendingUsage = 40;
		net.edit().putFloat("today2", 100).putFloat("received2", 0).commit();
		receive("android.net.wifi.STATE_CHANGE");
		// today2 gains only the pending 40 (100 + 40), and received2 becomes the current total of
		// 9000 + 1000 = 10000.
		assertEquals(140f, net.getFloat("today2", 0), 0f);
		assertEquals(10000f, net.getFloat("received2", 0), 0f);
		assertTrue(net.getBoolean("wificonnected", false));

		ShadowTrafficStats.setTotalRxBytes(12000);
		new PermanentBroadcast().onReceive(app, new Intent("android.net.wifi.supplicant.CONNECTION_CHANGE").putExtra("connected", false));
		// Received bytes rise by 3000 to a total of 13000, so the disconnect adds 13000 − 10000 to
		// give 3140.
		assertEquals(3140f, net.getFloat("today2", 0), 0f);
		assertFalse(net.getBoolean("wificonnected", true));

		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_MOBILE);
		ShadowTrafficStats.setMobileRxBytes(4000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		net.edit().putInt("mob_interface", -5).putFloat("today1", 10).putFloat("received1", 1000).commit();
		receive(ConnectivityManager.CONNECTIVITY_ACTION);
		// Mobile counters of 5000 minus the baseline of 1000 add 4000 to today1's 10.
		assertEquals(4010f, net.getFloat("today1", 0), 0f);
		assertTrue(net.getBoolean("mobconnected", false));

		SpeedMeterServiceTest.network(app, -1);
		ShadowTrafficStats.setMobileRxBytes(5000);
		receive(ConnectivityManager.CONNECTIVITY_ACTION);
		// The previous step moved the mobile baseline to 5000, so the rise to 6000 adds only 1000
		// here.
		assertEquals(5010f, net.getFloat("today1", 0), 0f);
		assertFalse(net.getBoolean("mobconnected", true));
	}
}
