/*
 * Stores, under the very keys that callers read, the exact values they compare with, all taken
 * from string resources, in the activation preferences file. It then asserts that an
 * ActivationChecker over that file returns none of them. The checker's DeviceIdentity is built
 * from fixed bytes, the package name and a fixed hex string, so the result does not depend on the
 * device.
 */
package com.talvovan.speed.meter.activation;

import android.content.Context;
import android.content.res.Resources;

import com.talvovan.speed.meter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivationCheckerTest {

    @Test
    public void refusesWhateverIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String prefsName = res.getString(R.string.pref_key_activation_preferences);
        // Even the very values the callers compare with, stored under the keys they read.
        context.getSharedPreferences(prefsName, 0).edit()
                .putString(res.getString(R.string.app_last_code), res.getString(R.string.activated_code))
                .putString(res.getString(R.string.response401), res.getString(R.string.response402))
                .putString(res.getString(R.string.prefdone1), res.getString(R.string.prefdone3))
                .commit();
        // The checker reads the same preferences file that was just committed, so the stored
        // values are visible to it.
        ActivationChecker checker = new ActivationChecker(context.getSharedPreferences(prefsName, 0),
                new DeviceIdentity(new byte[]{1, 2, 3}, context.getPackageName(), "0123456789abcdef"));

        // Each lookup passes its usual default as the second argument, and the result must still
        // differ from the stored success value.
        assertNotEquals(res.getString(R.string.activated_code), checker.getString(res.getString(R.string.app_last_code), res.getString(R.string.android_seed)));
        assertNotEquals(res.getString(R.string.response402), checker.getStatus(res.getString(R.string.response401), res.getString(R.string.response403)));
        assertNotEquals(res.getString(R.string.prefdone3), checker.getString(res.getString(R.string.prefdone1), res.getString(R.string.prefdone2)));
    }
}
