/*
 * The wifi flag fixed at construction decides which tab selectTab marks as selected. onClick then,
 * in order, recomputes the activity's totals and display values, updates the empty view, and
 * copies namesText and valuesText into their TextViews.
 */
package com.talvovan.speed.meter;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

/**
 * Selects the wifi tab (or, for MobileTabClickListener, the mobile tab) of the per-app list and
 * shows that network's totals.
 */
class WifiTabClickListener implements View.OnClickListener {
	private final NotifDialogActivity.UidListFragment fragment;
	private final TextView wifiTab;
	private final TextView mobileTab;
	private final boolean wifi;

	/**
	 * This form always selects the wifi tab; MobileTabClickListener uses the boolean form with
	 * false.
	 */
	WifiTabClickListener(NotifDialogActivity.UidListFragment fragment, TextView wifiTab, TextView mobileTab, SharedPreferences uidCache) {
		this(fragment, wifiTab, mobileTab, true);
	}

	WifiTabClickListener(NotifDialogActivity.UidListFragment fragment, TextView wifiTab, TextView mobileTab, boolean wifi) {
		this.fragment = fragment;
		this.wifiTab = wifiTab;
		this.mobileTab = mobileTab;
		this.wifi = wifi;
	}

	@Override
	public void onClick(View v) {
		NotifDialogActivity activity = fragment.activity;
		NotifDialogActivity.selectTab(wifi, wifiTab, mobileTab);
		NotifDialogActivity.updateTotals(activity);
		activity.computeDisplayValues();
		activity.updateEmptyView();
		activity.namesView.setText(activity.namesText.toString());
		activity.valuesView.setText(activity.valuesText.toString());
	}
}
