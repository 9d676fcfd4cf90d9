/*
 * Robolectric tests driving MainActivity and its tabs. Each test launches through launch(), which
 * records the controller so that closeScreens can pause, stop and destroy every screen afterwards.
 * The tests cover the tab strip and refresh menu, the back-press exit window, the monthly list's
 * reload on the "com.intent.huapass" local broadcast, the rate dialog, the prompt shown while
 * Update runs, the app tab's scan, and the settings tab's stored choices and overlay switch.
 */
package com.Talvovan.speed.meter;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUsageScreensTest {

    /**
     * The application context whose preferences and services every test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Controllers opened by launch(); each is closed once the test ends.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    private MainActivity launch() {
        // setup() drives the activity to resumed and visible, and the looper idle then runs posted
        // work before any assert.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /* Pausing unregisters the monthly tab's receiver from the process-wide LocalBroadcastManager */
    @After
    public void closeScreens() {
        // @After runs even when an assert has failed, so screens are closed on every path.
        for (ActivityController<MainActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
    }

    private String stored(String file, String key) {
        // Returns null for a key never written, so asserts can tell a missing value from a stored
        // one.
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void mainActivityOpensThreeTabsRefreshesTheTableAndExitsOnTheSecondBack() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Child 0 of the tab container holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewpagertab)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(activity.getString(R.string.demo_tab_3), ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // By this point the first service the app started is Update.
        assertEquals(Update.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The row goes straight into the table, so only the refresh menu item can bring the
        // monthly list's count to 1.
        new DataBaseManager(activity).insertNumber("01-12-2026", "1", "2", "3");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(1, DataUsageMonthly.list_view.getAdapter().getCount());
        assertEquals(activity.getString(R.string.refressss), ShadowToast.getTextOfLatestToast());

        // The first back press only shows the "press again" toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to), ShadowToast.getTextOfLatestToast());
        // Two seconds pass, so the next press starts a fresh window and again only warns; the
        // press right after it finishes the activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void monthlyTabListsStoredDaysAndRefreshesOnTheBroadcast() {
        DataBaseManager db = new DataBaseManager(app);
        // Rows are stored before launch, so the first load of the monthly list shows both.
        db.insertNumber("01-12-2026", "300", "2048", "2348");
        db.insertNumber("02-12-2026", "10", "20", "30");
        MainActivity activity = launch();
        ListView list = DataUsageMonthly.list_view;
        assertEquals(2, list.getAdapter().getCount());

        // Days 3 through 30 add 28 rows, for a total of 30.
        for (int day = 3; day <= 30; day++) {
            db.insertNumber(day + "-12-2026", "1", "1", "2");
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.intent.huapass"));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls between two reload broadcasts; the second reload must keep row 20 at the top.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.intent.huapass"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, DataUsageMonthly.list_view.getAdapter().getCount());
        assertEquals(20, DataUsageMonthly.list_view.getFirstVisiblePosition());
        // A fresh install shows no rate dialog under the "custom-dialog" tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("custom-dialog"));
    }

    @Test
    public void rateDialogShowsOnceItsTimeHasCome() {
        app.getSharedPreferences("rate_me_dialog", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 8 * 24L * 60 * 60 * 1000).putInt("launch_times", 2).commit();
        assertNotNull(launch().getSupportFragmentManager().findFragmentByTag("custom-dialog"));
    }

    @Test
    public void whileUpdateRunsUnflaggedTheMonthlyTabAsksToSwitchCountingOn() {
        // Makes the shadow ActivityManager report Update as a running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Update.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        SharedPreferences check = app.getSharedPreferences(SettingsFragment.KEY_VALUE, Context.MODE_PRIVATE);
        launch();
        // Before the prompt is answered, the check flag is unset.
        assertNull(check.getString(SettingsFragment.KEY_CHECK_VALUE, null));
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only support AlertDialogs get their positive button pressed; other shown dialogs are
            // skipped.
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores the string "true" and starts Update.
        assertEquals("true", check.getString(SettingsFragment.KEY_CHECK_VALUE, null));
        assertEquals(Update.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appTabShowsItsEmptyTextWithoutUidStats() {
        // Runs AsyncTasks inline, so the app tab's scan ends during launch and, with no UID stats,
        // shows its empty text.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.information).getVisibility());
    }

    @Test
    public void appTabClosesItsProgressWhenLeftMidScan() {
        // Drops every task, so the scan never ends and its ProgressDialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Built outside launch(), so closeScreens never sees this controller; it is destroyed at
        // the end of the test instead.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        // Leaving the screen mid-scan must dismiss the progress dialog.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        controller.destroy();
    }

    @Test
    public void settingsTabStoresTheChosenSettingsAndSwitchesTheOverlay() {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.color_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.textcolor_spinner)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.interval_spinner)).setSelection(2);
        ((Switch) activity.findViewById(R.id.hide_switch)).setChecked(true);
        ((Switch) activity.findViewById(R.id.autorefresh_switch)).setChecked(false);
        // Lets the spinner selection callbacks run so their choices get stored.
        shadowOf(Looper.getMainLooper()).idle();

        Switch overlaySwitch = activity.findViewById(R.id.overlay_switch);
        // Without overlay permission, checking the switch opens the permission screen and the
        // switch falls back to off.
        overlaySwitch.setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(overlaySwitch.isChecked());
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the earlier Update start so the next started service seen is the overlay.
        shadowOf(app).clearStartedServices();
        overlaySwitch.setChecked(true);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        overlaySwitch.setChecked(false);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        SharedPreferences widget = app.getSharedPreferences(SettingsFragment.KeY_Widgetonoff, Context.MODE_PRIVATE);
        // Colour position 2 is stored as 0xff000000 and text colour position 3 as 0xff0036dc,
        // while interval and toggles are stored as strings.
        assertEquals(0xff000000, widget.getInt("color", 0));
        assertEquals(0xff0036dc, widget.getInt("textcolor", 0));
        assertEquals("2000", stored(SettingsFragment.TIMEINTERVAL_HEADER, SettingsFragment.TIMEINTERVAL_DATA));
        assertEquals("true", stored(SettingsFragment.HIDENOTIFYING, SettingsFragment.HIDEDATA));
        assertEquals("false", stored(SettingsFragment.AUTOREFRESH_HEADER, SettingsFragment.AUTOREFRESH_DATA));
    }
}
