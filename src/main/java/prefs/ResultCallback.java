/*
 * Each launcher on AdvancedSettingsActivity gets its own callback instance, and the number picks
 * which status to re-read.
 */
package prefs;

import android.content.Intent;

import base.BaseActivity;

import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;

/**
 * Refreshes the status that AdvancedSettingsActivity's launcher changed on return: 0 location
 * settings (GPS), 1 battery optimisation, 2 app details (the location permission).
 */
public final class ResultCallback implements BaseActivity.ActivityResultCallback {

    private final AdvancedSettingsActivity activity;
    private final int launcher;

    public ResultCallback(AdvancedSettingsActivity activity, int launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // Any number other than 0 and 1 refreshes the permission status.
        if (launcher == 0) {
            activity.updateGpsStatus();
        } else if (launcher == 1) {
            activity.updateWhitelistStatus();
        } else {
            activity.updatePermissionStatus();
        }
    }
}
