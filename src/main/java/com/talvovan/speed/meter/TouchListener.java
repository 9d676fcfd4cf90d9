/*
 * Every touch event goes to the GestureDetector. onTouch returns false, so the event is not
 * consumed and the view's own click handling still runs.
 */
package com.talvovan.speed.meter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the gesture detector see the speed page's touches; taps still reach the click listener.
 */
final class TouchListener implements View.OnTouchListener {
	private final GestureDetector detector;

	TouchListener(NotifDialogActivity.NetworkTypeFragment fragment, GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return false;
	}
}
