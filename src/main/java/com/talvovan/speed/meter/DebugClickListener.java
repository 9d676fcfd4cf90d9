package com.talvovan.speed.meter;

import android.content.Intent;
import android.preference.Preference;

import com.talvovan.speed.meter.lite.InterfaceDebug;

/**
 * The Debug preference: opens the list of network interfaces and their counters.
 */
@SuppressWarnings("deprecation")
public class DebugClickListener implements Preference.OnPreferenceClickListener {

	private final AdvancedPreferences activity;

	public DebugClickListener(AdvancedPreferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, InterfaceDebug.class));
		return true;
	}
}
