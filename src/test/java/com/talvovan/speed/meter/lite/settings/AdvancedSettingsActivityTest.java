/*
 * Tests the three rows of the lite AdvancedSettingsActivity under Robolectric: location
 * permission, GPS and battery-optimisation whitelist. Each row shows either its status view or its
 * button, never both. Each button launches the matching system request, and the row switches to
 * its status once the result arrives.
 */
package com.talvovan.speed.meter.lite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.talvovan.speed.meter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    /**
     * The first id must be visible and the second gone.
     */
    private static void assertShown(Activity screen, int status, int button) {
        assertEquals(View.VISIBLE, screen.findViewById(status).getVisibility());
        assertEquals(View.GONE, screen.findViewById(button).getVisibility());
    }

    @Test
    public void statusesAndButtonsLaunchWhatTheyName() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before the screen is built, so that row starts with its button.
        shadowOf(location).setProviderEnabled("gps", false);
        AdvancedSettingsActivity screen = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        assertShown(screen, R.id.button_grant_permission, R.id.status_permission_granted);
        assertShown(screen, R.id.button_turn_on_gps, R.id.status_gps_enabled);
        assertShown(screen, R.id.button_add_to_whitelist, R.id.status_whitelist);

        screen.findViewById(R.id.button_grant_permission).performClick();
        // Robolectric records the permission request as an activity started for a result, with
        // request code 141.
        assertEquals(141, shadow.getNextStartedActivityForResult().requestCode);
        // denied for good, the app's settings open; denied once, nothing opens
        screen.onRequestPermissionsResult(141, shadow.getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivityForResult().intent.getAction());
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        screen.onRequestPermissionsResult(141, shadow.getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(screen.getApplication()).grantPermissions(shadow.getLastRequestedPermission().requestedPermissions);
        // After the permissions are granted, results of 0 switch the row to its granted status.
        screen.onRequestPermissionsResult(141, shadow.getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertShown(screen, R.id.status_permission_granted, R.id.button_grant_permission);

        screen.findViewById(R.id.button_turn_on_gps).performClick();
        Intent gps = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getAction());
        shadowOf(location).setProviderEnabled("gps", true);
        // The result is delivered to the screen, which checks the provider again and now finds GPS
        // on.
        shadow.receiveResult(gps, Activity.RESULT_OK, null);
        assertShown(screen, R.id.status_gps_enabled, R.id.button_turn_on_gps);

        screen.findViewById(R.id.button_add_to_whitelist).performClick();
        Intent battery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The whitelist request carries the package as a "package:" URI.
        assertEquals("package:" + screen.getPackageName(), battery.getDataString());
        shadowOf((PowerManager) screen.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        shadow.receiveResult(battery, Activity.RESULT_OK, null);
        assertShown(screen, R.id.status_whitelist, R.id.button_add_to_whitelist);
        // Once the app is whitelisted, the explanation text is hidden too.
        assertEquals(View.GONE, screen.findViewById(R.id.whitelist_explain).getVisibility());
    }
}
