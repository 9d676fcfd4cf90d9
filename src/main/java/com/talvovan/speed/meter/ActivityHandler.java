package com.talvovan.speed.meter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs NotifDialogActivity's SpeedUpdateTask every refreshMillis while message 1 is pending.
 */
final class ActivityHandler extends Handler {
	private final NotifDialogActivity activity;

	ActivityHandler(NotifDialogActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.speedTask = activity.new SpeedUpdateTask();
			activity.speedTask.execute();
			sendEmptyMessageDelayed(1, NotifDialogActivity.refreshMillis);
		}
	}
}
