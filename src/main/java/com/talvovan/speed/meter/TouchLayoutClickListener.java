/*
 * A click on the attached view finishes the fragment's activity, closing the whole dialog rather
 * than only the page.
 */
package com.talvovan.speed.meter;

import android.view.View;

/**
 * A tap on the speed page closes the dialog.
 */
final class TouchLayoutClickListener implements View.OnClickListener {
	private final NotifDialogActivity.NetworkTypeFragment fragment;

	TouchLayoutClickListener(NotifDialogActivity.NetworkTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.finish();
	}
}
