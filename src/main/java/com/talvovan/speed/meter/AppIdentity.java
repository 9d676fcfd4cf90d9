package com.talvovan.speed.meter;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.talvovan.speed.meter.activation.ActivationChecker;
import com.talvovan.speed.meter.activation.DeviceIdentity;

/**
 * Base of the main version's support-library screens; holds the licence check.
 */
public class AppIdentity extends FragmentActivity {

	/**
	 * True only when the stored activation status of this device is the activated one.
	 */
	public static boolean isValid(Context context) {
		String status = new ActivationChecker(context.getSharedPreferences(context.getString(R.string.ESD_identity_saved_name), 0),
				new DeviceIdentity(Main.identitySalt, context.getPackageName(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)))
				.getStatus(context.getString(R.string.response401), context.getString(R.string.response403));
		return status.equals(context.getString(R.string.response402));
	}

	public void jasi2169teamuret() {}
}
