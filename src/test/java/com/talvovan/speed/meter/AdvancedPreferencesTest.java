/*
 * Robolectric tests of the AdvancedPreferences screen. click() finds a preference row by key in
 * the list adapter and performs an item click, and backupRestore opens the Backup_Restore dialog
 * and presses one of its buttons. The tests check that default preferences are copied into "net",
 * the starting-day picker, backup and restore of two files in external storage including
 * unreadable and missing files, interface choice, the debug screen, and sharing the settings.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvovan.speed.meter.lite.InterfaceDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdvancedPreferencesTest {

    private static void click(AdvancedPreferences screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // Every row is scanned; only Preference rows with the given key are clicked, so an unknown
        // key clicks nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    private static void backupRestore(AdvancedPreferences screen, int button) {
        click(screen, "Backup_Restore");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesAreMirroredAndTheStartingDayIsChosen() {
        AdvancedPreferences screen = Robolectric.buildActivity(AdvancedPreferences.class).setup().get();
        SharedPreferences net = screen.getSharedPreferences("net", 0);
        // Writes to the default preferences must be copied into "net" by the screen.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("show_ip_address", true).putBoolean("show_network_type", true).commit();
        assertTrue(net.getBoolean("show_ip_address", false) && net.getBoolean("show_network_type", false));
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("show_bold_font", false).commit();
        assertEquals(false, net.getBoolean("show_bold_font", true));

        click(screen, "startingDay");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // Picks a date two days back and confirms it; "startingMonth" holds Calendar's zero-based
        // month.
        start.add(Calendar.DATE, -2);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start.get(Calendar.DATE), net.getInt("startingDay", 1));
        assertEquals(start.get(Calendar.MONTH), net.getInt("startingMonth", -1));
    }

    @Test
    public void backupThenRestoreBringsTheUsageBack() throws Exception {
        AdvancedPreferences screen = Robolectric.buildActivity(AdvancedPreferences.class).setup().get();
        SharedPreferences net = screen.getSharedPreferences("net", 0);
        SharedPreferences netdate = screen.getSharedPreferences("netdate", 0);
        net.edit().putFloat("today1", 5000f).commit();
        netdate.edit().putFloat("101-02-2026", 12.5f).commit();
        backupRestore(screen, DialogInterface.BUTTON_POSITIVE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Internet Speed Meter");
        // Backup writes today.dat and date.dat into the "Internet Speed Meter" folder.
        assertTrue(new File(folder, "today.dat").exists() && new File(folder, "date.dat").exists());

        net.edit().putFloat("today1", 0f).commit();
        // Changes both files so the restore has something to undo.
        netdate.edit().clear().putFloat("other", 1f).commit();
        backupRestore(screen, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5000f, net.getFloat("today1", 0), 0f);
        assertEquals(12.5f, netdate.getFloat("101-02-2026", 0), 0f);
        // The restore replaces "netdate" wholly, so a key added after the backup is gone.
        assertEquals(false, netdate.contains("other"));
        assertEquals(screen.getString(R.string.restored), ShadowToast.getTextOfLatestToast());

        // Overwriting today.dat with a serialized Date, which is the wrong object type, makes the
        // restore show restore_error.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "today.dat")))) {
            out.writeObject(new Date());
        }
        backupRestore(screen, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(screen.getString(R.string.restore_error), ShadowToast.getTextOfLatestToast());

        new File(folder, "today.dat").delete();
        // With today.dat deleted, the toast starts with restore_failed text.
        backupRestore(screen, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.restore_failed)));
    }

    @Test
    public void interfaceIsChosenDebugOpensInterfaceDebugAndSendSharesTheSettings() {
        AdvancedPreferences screen = Robolectric.buildActivity(AdvancedPreferences.class).setup().get();
        SharedPreferences net = screen.getSharedPreferences("net", 0);
        click(screen, "change_interface");
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Choosing "lo" stores -10 as the mobile interface, the name "lo", uid interface 2 and a
        // positive "received1".
        choice.clickOnItem(Arrays.asList(choice.getItems()).indexOf("lo"));
        assertEquals(-10, net.getInt("mob_interface", 0));
        assertEquals("lo", net.getString("custom_mob_iface", "n"));
        assertEquals(2, net.getInt("uid_interface", 0));
        assertTrue(net.getFloat("received1", 0) > 0);
        click(screen, "change_interface");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 sets the mobile interface back to 0 and the uid interface to 1.
        assertEquals(0, net.getInt("mob_interface", -1));
        assertEquals(1, net.getInt("uid_interface", 0));

        // With a stored value of -5, Debug opens InterfaceDebug, and the shared text must contain
        // that value.
        net.edit().putInt("mob_interface", -5).commit();
        click(screen, "Debug");
        assertEquals(InterfaceDebug.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        click(screen, "Send_prefernces");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser carries the ACTION_SEND intent as EXTRA_INTENT, with settings written as
        // key=value text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("mob_interface=-5"));
    }
}
