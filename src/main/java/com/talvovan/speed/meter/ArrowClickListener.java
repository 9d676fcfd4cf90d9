package com.talvovan.speed.meter;

import android.view.View;

/**
 * A tap on the first-run arrow turns to the per-app page.
 */
final class ArrowClickListener implements View.OnClickListener {
	private final NotifDialogActivity activity;

	ArrowClickListener(NotifDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pager.setCurrentItem(1);
	}
}
