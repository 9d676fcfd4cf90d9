/*
 * Calls the app's smaller receivers (MainBroadcast, ScreenBroadcast, RssiBroadcast,
 * UninstalledReceiver and UpgradeReceiver) directly and checks whether the meter service is
 * started or stopped, the static fields of SpeedMeterService and the per-app counters in "netapp".
 * UidStats replaces the per-uid TrafficStats methods with a map the tests fill;
 * NotifDialogActivityTest uses it too.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;

import com.talvovan.speed.meter.lite.ISMApplication;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiversTest.UidStats.class)
public class ReceiversTest {
	Context app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
	SharedPreferences netapp = app.getSharedPreferences("netapp", 0);

	/** Per-uid counters the test sets (received bytes; sent bytes read as 0). */
	@Implements(TrafficStats.class)
	public static class UidStats extends ShadowTrafficStats {
		/**
		 * Keyed by uid; a uid not in the map reads as 0 bytes.
		 */
		static final Map<Integer, Long> rx = new HashMap<>();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return rx.getOrDefault(uid, 0L);
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 0;
		}
	}

	@Test
	public void mainBroadcastStopsWithoutNetworkAndNeverStartsUnlicensed() {
		// the Application registers it for connectivity changes
		assertTrue(shadowApp.getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == ISMApplication.mainReceiver
				&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
		SpeedMeterServiceTest.network(app, -1);
		// Given a value first, so the next step can be seen clearing it.
		SpeedMeterService.signalText = "50%";
		new MainBroadcast().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With no network the receiver stops the meter and clears the signal text.
		assertEquals(SpeedMeterService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals("", SpeedMeterService.signalText);

		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_WIFI);
		new MainBroadcast().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once AutoStartStop is off, losing the network starts nothing, and the earlier Wi-Fi
		// change started nothing either.
		app.getSharedPreferences("net", 0).edit().putBoolean("AutoStartStop", false).commit();
		SpeedMeterServiceTest.network(app, -1);
		new MainBroadcast().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void screenBroadcastPausesAndResumesSampling() {
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_WIFI);
		ServiceController<SpeedMeterService> service = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
		// A pending message with what 1 on updateHandler marks a scheduled sample.
		assertTrue(SpeedMeterService.updateHandler.hasMessages(1));
		// Screen off removes the scheduled sample and sets skipNextSample; screen on schedules it
		// again.
		new ScreenBroadcast().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(SpeedMeterService.updateHandler.hasMessages(1));
		assertTrue(SpeedMeterService.skipNextSample);

		new ScreenBroadcast().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(SpeedMeterService.updateHandler.hasMessages(1));
		service.destroy();
	}

	@Test
	public void rssiBroadcastTurnsRssiIntoSignalPercentage() {
		// onWifi is set so that the RSSI broadcast updates signalText.
		SpeedMeterService.onWifi = true;
		// Each RSSI pairs with the text at the same index: -60 gives 88%, -40 gives 100%, and -101
		// clears it.
		int[] rssi = {-60, -40, -101};
		String[] shown = {"88%", "100%", ""};
		for (int i = 0; i < rssi.length; i++) {
			new RssiBroadcast().onReceive(app, new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi[i]));
			assertEquals(shown[i], SpeedMeterService.signalText);
		}
	}

	@Test
	public void uninstalledAppsBytesMoveIntoOthers() {
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_WIFI);
		// The removed app has totals of 1000 on Wi-Fi and 70 on mobile; w-5 and m-5 already hold
		// 500 and 30.
		netapp.edit().putLong("w10005", 1000).putLong("w-5", 500).putLong("m10005", 70).putLong("m-5", 30).commit();
		new UninstalledReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED).putExtra(Intent.EXTRA_UID, 10005));
		// The app's bytes are added in: 500 + 1000 = 1500 and 30 + 70 = 100. Its own total is
		// zeroed and its baseline is stored as -1.
		assertEquals(1500L, netapp.getLong("w-5", 0));
		assertEquals(100L, netapp.getLong("m-5", 0));
		assertEquals(0L, netapp.getLong("w10005", -1));
		assertEquals(-1L, netapp.getLong("w+10005", 0));
	}

	@Test
	public void upgradeAddsPerAppDeltasOnlyWhenABaselineExists() {
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_MOBILE);
		app.getSharedPreferences("net", 0).edit().putInt("uid_interface", 1).commit();
		netapp.edit().putString("uidsetextra", "10005").commit();
		// The counter reads 5000, but no m+10005 baseline is stored yet.
		UidStats.rx.put(10005, 5000L);
		SharedPreferences net = app.getSharedPreferences("net", 0);
		net.edit().putInt("mob_interface", -5).commit();
		new UpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		// Without a baseline nothing is added and the key still reads as the -1 default.
		assertEquals(-1L, netapp.getLong("m+10005", -1));
		// the interface moves to code 0 once only
		assertEquals(0, net.getInt("mob_interface", -1));
		net.edit().putInt("mob_interface", -5).commit();

		// With a baseline of 1000 the delta of 5000 − 1000 = 4000 is added to 10, giving 4010, and
		// the baseline moves to 5000.
		netapp.edit().putLong("m+10005", 1000).putLong("m10005", 10).commit();
		new UpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertEquals(4010L, netapp.getLong("m10005", 0));
		assertEquals(5000L, netapp.getLong("m+10005", 0));
		assertEquals(-5, net.getInt("mob_interface", 0));
		// The upgrade receiver does not start the meter.
		assertNull(shadowApp.getNextStartedService());
	}
}
