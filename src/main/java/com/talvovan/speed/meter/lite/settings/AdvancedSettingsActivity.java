/*
 * Shows the state of three location-tracking prerequisites: the GPS provider, location permission
 * and exemption from battery optimization. Each is shown as either a status label or an action
 * button, and the three update methods set which one is visible. The constructor registers three
 * result launchers, and onCreate attaches three click listeners, with indices 0 to 2 telling them
 * apart. When permission request 141 returns, the activity refreshes the permission row and
 * updates the app settings once permission and GPS are both present. If permission is still
 * missing and no rationale would be shown, it opens the app's system details page.
 */
package com.talvovan.speed.meter.lite.settings;

import launcher.ResultLauncher;

import contract.ResultContract;

import prefs.ClickListener;
import prefs.ResultCallback;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvovan.speed.meter.R;
import com.talvovan.speed.meter.lite.ISMApplication;

import base.BaseActivity;

public final class AdvancedSettingsActivity extends BaseActivity {

    public static final int DEFAULT_ID = 0;

    public final ResultLauncher locationSettingsLauncher;

    public final ResultLauncher batterySettingsLauncher;

    public final ResultLauncher appSettingsLauncher;

    public AdvancedSettingsActivity() {
        // Launchers are registered while the activity is being constructed, since
        // registerForActivityResult must run before the activity is created. All three share
        // contract argument 2, so only the callback index of 0, 1 or 2 tells their results apart.
        this.locationSettingsLauncher = registerForActivityResult(new ResultContract(2), new ResultCallback(this, 0));
        this.batterySettingsLauncher = registerForActivityResult(new ResultContract(2), new ResultCallback(this, 1));
        this.appSettingsLauncher = registerForActivityResult(new ResultContract(2), new ResultCallback(this, 2));
    }

    /**
     * Coarse location alone gives false. Below API 29 there is no background permission, so it
     * counts as granted and fine location alone decides.
     */
    public final boolean hasLocationPermission() {
        boolean backgroundGranted = true;
        boolean fine = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= 29) {
            backgroundGranted = checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
        }
        if (fine && backgroundGranted) {
            return true;
        }
        return false;
    }

    public final void updateGpsStatus() {
        // Exactly one of the status label and the button is visible at a time.
        if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled("gps")) {
            ((TextView) findViewById(R.id.status_gps_enabled)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.button_turn_on_gps)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.status_gps_enabled)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.button_turn_on_gps)).setVisibility(View.VISIBLE);
        }
    }

    public final void updatePermissionStatus() {
        if (hasLocationPermission()) {
            ((TextView) findViewById(R.id.status_permission_granted)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.button_grant_permission)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.status_permission_granted)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.button_grant_permission)).setVisibility(View.VISIBLE);
        }
    }

    public final void updateWhitelistStatus() {
        // The explanation text is shown together with the button, and only while the app is still
        // subject to battery optimization.
        if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            ((TextView) findViewById(R.id.status_whitelist)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.button_add_to_whitelist)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.whitelist_explain)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.status_whitelist)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.button_add_to_whitelist)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.whitelist_explain)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_settings_activity);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((Button) findViewById(R.id.button_grant_permission)).setOnClickListener(new ClickListener(this, 0));

        ((Button) findViewById(R.id.button_turn_on_gps)).setOnClickListener(new ClickListener(this, 1));

        ((Button) findViewById(R.id.button_add_to_whitelist)).setOnClickListener(new ClickListener(this, 2));

        // These calls must follow setContentView because they look up views by id. They set the
        // first visible state of all three rows.
        updateGpsStatus();
        updatePermissionStatus();
        updateWhitelistStatus();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above closes the screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes get only the base-class handling.
        if (requestCode != 141) {
            return;
        }
        // The permission row is refreshed first so the screen reflects the dialog's outcome even
        // when the method returns early below.
        updatePermissionStatus();
        Context applicationContext = getApplicationContext();
        boolean locationPermissionGranted = hasLocationPermission();
        boolean locationServicesEnabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled("gps");
        // Both conditions are needed. For example, if permission is granted but the GPS provider
        // is off, settings are not updated here.
        if (locationPermissionGranted && locationServicesEnabled) {
            ISMApplication.settings.update(applicationContext);
        }
        // If permission is now held, there is nothing more to prompt for.
        if (hasLocationPermission()) {
            return;
        }
        boolean shouldShowLocationRationale = true;
        // On API 29+ the rationale flag is cleared only if neither fine nor background location
        // would show a rationale. Below 29, only fine location is checked. For example, after
        // "don't ask again" on both, each call returns false, so the flag becomes false.
        if (Build.VERSION.SDK_INT >= 29 ? !shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") && !shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION") : !shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
            shouldShowLocationRationale = false;
        }
        // Only a permanent denial, which shows no rationale, sends the user to the app's settings.
        if (!shouldShowLocationRationale) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri fromParts = Uri.parse("package:com.talvovan.speed.meter");
            intent.setData(fromParts);
            // The result of the settings page comes back through the callback with index 2.
            this.appSettingsLauncher.launch(intent);
        }
    }
}
