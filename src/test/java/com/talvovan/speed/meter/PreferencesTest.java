/*
 * Opens the Preferences list and drives its entries the way a user does: clicking rows, picking
 * dialog items and typing a limit. It checks the activities started, the values stored in "net"
 * and the entries' labels. click() finds a row through list.items, so the tests follow that list's
 * order, and returns the activity the click started. choose() and limit() build on click() to
 * answer the dialog the row opened.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import java.util.Arrays;

import prefs.PrefItem;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Built in a field initializer, so each test gets a new Preferences activity.
     */
    private final Preferences list = Robolectric.buildActivity(Preferences.class).setup().get();
    private final SharedPreferences net = list.getSharedPreferences("net", 0);

    private Intent click(PrefItem entry) {
        shadowOf(list.getListView()).performItemClick(list.items.indexOf(entry));
        // Holds no intent when the entry opens a dialog or only changes a setting.
        return shadowOf(list).getNextStartedActivity();
    }

    private void choose(PrefItem entry, int choice) {
        click(entry);
        // The newest dialog is the one that click just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private void limit(String typed) {
        click(PrefItem.J);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the positive button finish before values
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainOpensTheListAndIsRebuiltInItsThemeOnReturn() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Menu.FIRST is the menu entry that opens Preferences.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), opened.getComponent().getClassName());
        net.edit().putBoolean("whitetext", true).commit();
        // whitetext is written before the result arrives; even a cancelled result makes Main
        // rebuild in the new theme, which the static textColor shows.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, Main.textColor);
        assertEquals(Arrays.asList(PrefItem.H, PrefItem.L, PrefItem.M, PrefItem.K, PrefItem.N, PrefItem.G, PrefItem.O,
                PrefItem.I, PrefItem.J, PrefItem.P, PrefItem.D, PrefItem.C), list.items);
    }

    @Test
    public void entriesOpenTheirScreens() {
        // Entries that open screens; H also finishes the list.
        assertEquals(AdvancedPreferences.class.getName(), click(PrefItem.D).getComponent().getClassName());
        assertEquals(AdvancedSettingsActivity.class.getName(), click(PrefItem.C).getComponent().getClassName());
        Intent channel = click(PrefItem.L);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("foreground_service", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(Theme_custom.class.getName(), click(PrefItem.H).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aChangeRestartsOnlyARunningMeter() {
        // ServiceRunning is true, but with no live serviceInstance a change must start nothing.
        net.edit().putBoolean("ServiceRunning", true).commit();
        SpeedMeterService.serviceInstance = null;
        click(PrefItem.O);
        // a flag left over from a killed meter starts nothing
        assertNull(shadowOf(list).getNextStartedService());
        // Once a service instance exists, a change stops the meter and starts it again.
        ServiceController<SpeedMeterService> running = Robolectric.buildService(SpeedMeterService.class).create();
        click(PrefItem.N);
        assertEquals(SpeedMeterService.class.getName(), shadowOf(list).getNextStoppedService().getComponent().getClassName());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(list).getNextStartedService().getComponent().getClassName());
        running.destroy();
    }

    @Test
    public void togglesAndChoicesStoreTheirSettings() {
        click(PrefItem.I);
        assertTrue(net.getBoolean("hide_lockscreen_notif", false));
        choose(PrefItem.M, 1);
        choose(PrefItem.K, 1);
        choose(PrefItem.G, 0);
        choose(PrefItem.P, 1);
        assertEquals(1, net.getInt("NotificationLayout", 0));
        assertEquals(1, net.getInt("show_upload", 0));
        assertEquals(-2, net.getInt("Notification_priority", 1));
        assertEquals("en", net.getString("language", "default"));
    }

    @Test
    public void limitIsStoredAndCutToTheNineDigitsThatFitAnInt() {
        // A limit turns on show_monthly_usage and appears in the entry's label in MB.
        limit("2048");
        assertEquals(2048, net.getInt("limit", 0));
        assertTrue(net.getBoolean("show_monthly_usage", false));
        assertEquals(list.getString(R.string.pref_limit) + ": 2048 MB", PrefItem.J.getLabel(list));
        // Eleven digits are cut to nine: Integer.MAX_VALUE has ten digits, so every nine-digit
        // number fits an int.
        limit("99999999999");
        assertEquals(999999999, net.getInt("limit", 0));
    }
}
