/*
 * Starts SpeedMeterService, takes the content intent of its foreground notification and opens
 * NotifDialogActivity from it. The first test then checks the session panel, the live chart, the
 * busiest-app rows with a shrinking long name, the Wi-Fi and mobile tabs, the first-run arrow and
 * tap-to-close. Per-uid received bytes come from ReceiversTest.UidStats, and raising them between
 * seconds produces per-app speeds. The second test shows the "dot" setting changes the static
 * refreshMillis only once across repeated opens.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiversTest.UidStats.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifDialogActivityTest {

	@Test
	public void opensFromTheNotificationWithSessionChartBusiestAppsAndPerAppTabs() {
		Context app = RuntimeEnvironment.getApplication();
		// Running AsyncTasks inline on the calling thread means their results are already stored
		// when the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SpeedMeterServiceTest.network(app, ConnectivityManager.TYPE_WIFI);
		app.getSharedPreferences("net", 0).edit().putString("date", PermanentBroadcastTest.day(0)).putInt("uid_interface", 1)
				.commit();
		// The "w" and "m" prefixes hold per-app totals for the Wi-Fi and mobile tabs: w10005 at 3
		// MB later appears as "3 MB", and m10006 at 2 MB as Mail's mobile row. The "+" keys hold
		// counter baselines.
		app.getSharedPreferences("netapp", 0).edit().putString("uidsetextra", "10005,10006")
				.putLong("w10005", 3 * 1048576).putLong("w+10005", 100000).putLong("w+10006", 100000).putLong("m10006", 2 * 1048576)
				.putLong("w-5", 1048576).putLong("w-568", 1048576).commit();
		// The received counters equal the stored baselines of 100000, so the first sample adds no
		// per-app traffic.
		ReceiversTest.UidStats.rx.put(10005, 100000L);
		ReceiversTest.UidStats.rx.put(10006, 100000L);

		// The service is started and then run for one second so that it posts its foreground
		// notification.
		ServiceController<SpeedMeterService> service = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		// a Wi-Fi session of 1 h 2 min 5 s and 2 MB
		app.getSharedPreferences("net", 0).edit().putFloat("today2", 3 * 1048576f).putFloat("session_usage_ref", 1048576f)
				.putLong("session_start_time", System.currentTimeMillis() - 3725000).commit();
		// With pendingUsage zeroed, no unsaved bytes are added to the session figure.
		SpeedMeterService.pendingUsage = 0;
		String browser = "Browser of a name too long for one line at the size it starts at";
		// "netuid" maps a uid to the name shown; the browser name is long enough that it must
		// shrink.
		app.getSharedPreferences("netuid", 0).edit().putString("10005", browser).putString("10006", "Mail").commit();
		// getSavedIntent recovers the intent wrapped in the notification's PendingIntent, so the
		// dialog opens exactly as a tap would open it.
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotifDialogActivity.class.getName(), opened.getComponent().getClassName());
		NotifDialogActivity dialog = Robolectric.buildActivity(NotifDialogActivity.class, opened).setup().get();

		// Only the prefix is checked, because seconds may pass between writing the start time and
		// reading the label.
		assertTrue(((TextView) dialog.findViewById(R.id.session)).getText().toString().startsWith("01:0"));
		assertEquals("2 MB", ((TextView) dialog.findViewById(R.id.session_usage)).getText().toString());

		// Raising the counters by 5000 and 2000 over one second puts 10005 (the browser) on top
		// and Mail second.
		ReceiversTest.UidStats.rx.put(10005, 105000L);
		ReceiversTest.UidStats.rx.put(10006, 102000L);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull(dialog.chartView);
		// The chart is attached to the static touchLayout, the same view whose click closes the
		// dialog further on.
		assertSame(NotifDialogActivity.touchLayout, dialog.chartView.getParent());
		assertEquals(1, dialog.chartData.seriesList.size());
		assertEquals(browser, dialog.topNameView.getText().toString());
		// the long name shrinks to its width
		float size = dialog.secondNameView.getTextSize();
		assertTrue(dialog.topNameView.getTextSize() < size);
		assertTrue(dialog.topNameView.getPaint().measureText(browser) <= dialog.topNameView.getWidth() - dialog.topNameView.getPaddingLeft());
		// the chart writes its maximum and its unit beside the y axis
		List<String> drawn = new ArrayList<>();
		// This Canvas records each drawText instead of painting, so the exact list proves the
		// chart writes only two strings: graphMaxKb and the first y-axis title.
		dialog.chartView.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		assertEquals(Arrays.asList(String.valueOf(NotifDialogActivity.graphMaxKb), dialog.chartRenderer.yTitles[0]), drawn);
		assertEquals("4 KB   ", dialog.topSpeedView.getText().toString());
		assertEquals("Mail", dialog.secondNameView.getText().toString());
		assertTrue(dialog.namesView.getText().toString().contains(browser));
		assertTrue(dialog.valuesView.getText().toString().startsWith("3 MB"));

		// On the mobile tab only "m" data is listed, one row per app ending in a newline: Mail
		// with its 2 MB.
		dialog.findViewById(R.id.mobile_tab).performClick();
		assertFalse(NotifDialogActivity.wifiTabSelected);
		assertEquals(Color.WHITE, ((TextView) dialog.findViewById(R.id.mobile_tab)).getCurrentTextColor());
		assertEquals("Mail\n", dialog.namesView.getText().toString());
		assertEquals("2 MB\n", dialog.valuesView.getText().toString());
		// Back on the Wi-Fi tab the browser's row returns.
		dialog.findViewById(R.id.wifi_tab).performClick();
		assertTrue(dialog.namesView.getText().toString().contains(browser));
		// the sorted list hides only the network's own row, whatever place it has moved to
		assertTrue(dialog.namesView.getText().toString().contains("Mail"));

		// the first-run arrow turns to the per-app page and goes for good; a tap on the speed page closes
		dialog.findViewById(R.id.arrow).performClick();
		assertEquals(1, dialog.pager.getCurrentItem());
		assertEquals(android.view.View.GONE, dialog.findViewById(R.id.arrow).getVisibility());
		assertFalse(app.getSharedPreferences("net", 0).getBoolean("firstrun_arrow", true));
		// A click on the chart's layout finishes the dialog.
		NotifDialogActivity.touchLayout.performClick();
		assertTrue(dialog.isFinishing());
		service.destroy();
	}

	@Test
	public void dotSettingSlowsTheRefreshOnceHoweverOftenTheDialogOpens() {
		// "dot" set to "." is the setting that slows the refresh.
		RuntimeEnvironment.getApplication().getSharedPreferences("net", 0).edit().putString("dot", ".").commit();
		Robolectric.buildActivity(NotifDialogActivity.class).setup();
		Robolectric.buildActivity(NotifDialogActivity.class).setup();
		// Two opens still leave 1000 * 1000 rather than a value multiplied twice, so the slowdown
		// does not compound.
		assertEquals(1000 * 1000, NotifDialogActivity.refreshMillis);
	}
}
