/*
 * Selecting page index 1 hides the arrow and writes firstrun_arrow=false to the "net" preferences
 * asynchronously with apply(). Any other position, including going back to 0, changes nothing.
 */
package com.talvovan.speed.meter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

/**
 * Takes the first-run swipe arrow away for good once the second page has been reached.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final NotifDialogActivity activity;
	private final ImageView arrow;

	PageChangeListener(NotifDialogActivity activity, ImageView arrow) {
		this.activity = activity;
		this.arrow = arrow;
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 1) {
			arrow.setVisibility(View.GONE);
			activity.getSharedPreferences("net", 0).edit().putBoolean("firstrun_arrow", false).apply();
		}
	}
}
