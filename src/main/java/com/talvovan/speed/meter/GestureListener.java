package com.talvovan.speed.meter;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An up or down fling on the speed page closes the dialog with its closing animation; sideways
 * swipes are the pager's.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final NotifDialogActivity.NetworkTypeFragment fragment;

	GestureListener(NotifDialogActivity.NetworkTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityY) > Math.abs(velocityX)) {
			fragment.activity.finishNow();
			return true;
		}
		return false;
	}
}
