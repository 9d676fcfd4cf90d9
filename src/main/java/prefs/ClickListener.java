/*
 * Each button gets its own instance, and the action number picks the branch.
 */
package prefs;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;

/**
 * AdvancedSettingsActivity's buttons: 0 asks for the location permission (request code 141, whose
 * result the activity handles), 1 opens the location settings, 2 asks for the battery-optimisation
 * exemption.
 */
public final class ClickListener implements View.OnClickListener {

    private final AdvancedSettingsActivity activity;
    private final int action;

    public ClickListener(AdvancedSettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Any action other than 0 and 1 falls through to the battery request.
        if (action == 0) {
            // From API 29 background location is a separate grant, checked with fine location.
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            activity.requestPermissions(permissions, 141);
        } else if (action == 1) {
            activity.locationSettingsLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            // The package URI names this app, so the system dialog asks about it alone.
            activity.batterySettingsLauncher.launch(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
