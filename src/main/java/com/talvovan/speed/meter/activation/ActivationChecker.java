/*
 * Keeps the preferences and device identity it was given. getStatus delegates to getString, and
 * getString returns defValue unchanged for any key without reading prefs; for example,
 * getStatus(key, null) gives null.
 */
package com.talvovan.speed.meter.activation;

import android.content.SharedPreferences;

/**
 * Licence check: reads the activation state kept in its preferences file under the device
 * identity. Entries there are sealed to the identity by an activation this program does not hold,
 * and it opens none of them, so every read answers the caller's default and the check refuses.
 */
public class ActivationChecker {

	final SharedPreferences prefs;
	final DeviceIdentity identity;

	public ActivationChecker(SharedPreferences prefs, DeviceIdentity identity) {
		this.prefs = prefs;
		this.identity = identity;
	}

	public String getString(String key, String defValue) {
		return defValue;
	}

	public String getStatus(String key, String defValue) {
		return getString(key, defValue);
	}
}
