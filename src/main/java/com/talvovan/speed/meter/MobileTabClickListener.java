/*
 * Mobile-tab counterpart of WifiTabClickListener. It passes false as the wifi flag, so a click
 * selects the mobile tab and recomputes that network's figures.
 */
package com.talvovan.speed.meter;

import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Selects the mobile tab of the per-app list and shows that network's totals.
 */
final class MobileTabClickListener extends WifiTabClickListener {

	MobileTabClickListener(NotifDialogActivity.UidListFragment fragment, TextView wifiTab, TextView mobileTab, SharedPreferences uidCache) {
		super(fragment, wifiTab, mobileTab, false);
	}
}
