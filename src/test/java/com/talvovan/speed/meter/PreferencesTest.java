package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.EditText;

import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import prefs.PrefItem;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private static Intent click(Preferences list, PrefItem entry) {
        shadowOf(list.getListView()).performItemClick(list.items.indexOf(entry));
        return shadowOf(list).getNextStartedActivity();
    }

    private static void choose(Preferences list, PrefItem entry, int choice) {
        click(list, entry);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    @Test
    public void mainSettingsOpensPreferencesAndEachEntryDoesItsThing() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(Menu.FIRST);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // back from the settings, Main is rebuilt in the colours they stored
        main.getSharedPreferences("net", 0).edit().putBoolean("whitetext", true).commit();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, Main.textColor);
        Preferences list = Robolectric.buildActivity(Preferences.class, opened).setup().get();
        assertEquals(Arrays.asList(PrefItem.H, PrefItem.L, PrefItem.M, PrefItem.K, PrefItem.N, PrefItem.G, PrefItem.O,
                PrefItem.I, PrefItem.J, PrefItem.P, PrefItem.D, PrefItem.C), list.items);
        assertEquals(AdvancedPreferences.class.getName(), click(list, PrefItem.D).getComponent().getClassName());
        assertEquals(AdvancedSettingsActivity.class.getName(), click(list, PrefItem.C).getComponent().getClassName());
        Intent channel = click(list, PrefItem.L);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("foreground_service", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        SharedPreferences net = list.getSharedPreferences("net", 0);
        net.edit().putBoolean("ServiceRunning", true).commit();
        SpeedMeterService.serviceInstance = null;
        click(list, PrefItem.O);
        // a flag left over from a killed meter starts nothing: only a running meter is restarted
        assertNull(shadowOf(list).getNextStartedService());
        ServiceController<SpeedMeterService> running = Robolectric.buildService(SpeedMeterService.class).create();
        click(list, PrefItem.N);
        // a running meter is started again to read its settings
        assertEquals(SpeedMeterService.class.getName(), shadowOf(list).getNextStoppedService().getComponent().getClassName());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(list).getNextStartedService().getComponent().getClassName());
        running.destroy();
        click(list, PrefItem.I);
        assertTrue(net.getBoolean("Use_bits", false) && net.getBoolean("hide_icon", false) && net.getBoolean("hide_lockscreen_notif", false));
        choose(list, PrefItem.M, 1);
        choose(list, PrefItem.K, 1);
        choose(list, PrefItem.G, 0);
        choose(list, PrefItem.P, 1);
        assertEquals(1, net.getInt("NotificationLayout", 0));
        assertEquals(1, net.getInt("show_upload", 0));
        assertEquals(-2, net.getInt("Notification_priority", 1));
        assertEquals("en", net.getString("language", "default"));
        click(list, PrefItem.J);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(limit).getView()).setText("2048");
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2048, net.getInt("limit", 0));
        assertTrue(net.getBoolean("show_monthly_usage", false));
        assertEquals(list.getString(R.string.pref_limit) + ": 2048 MB", PrefItem.J.getLabel(list));
        // a number past an int is cut to the nine digits that always fit
        click(list, PrefItem.J);
        limit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(limit).getView()).setText("99999999999");
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(999999999, net.getInt("limit", 0));

        assertEquals(Theme_custom.class.getName(), click(list, PrefItem.H).getComponent().getClassName());
        assertTrue(list.isFinishing());

        // the meter shows the speed in bits, on the line the layout puts it
        ShadowTrafficStats.setTotalRxBytes(1000000);
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        net.edit().putBoolean("hasFeatureTelephony", true)
                .putString("date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(PermanentBroadcast.getCycleCalendar(list).getTime())).commit();
        ServiceController<SpeedMeterService> meter = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowTrafficStats.setTotalRxBytes(1000000 + 20 * 1024);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Notification shown = shadowOf(meter.get()).getLastForegroundNotification();
        String title = shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertTrue(title, title.contains(list.getString(R.string.Kb)));
        meter.destroy();

        // back to the total: the restarted meter drops the upload and download it showed before
        choose(list, PrefItem.K, 0);
        meter = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowTrafficStats.setTotalRxBytes(1000000 + 40 * 1024);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        title = shadowOf(meter.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertTrue(title, title.startsWith(list.getString(R.string.SpeedTitle)));
        meter.destroy();
    }
}
