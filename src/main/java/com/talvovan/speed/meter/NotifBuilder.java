/*
 * Puts two notification builders behind one interface and picks between them by the running API
 * level on every call. On API 26 and above it uses the platform Notification.Builder, after the
 * constructor has registered two channels. Below that it uses the support
 * NotificationCompat.Builder. Only one of the two builder fields is ever set, so each method
 * repeats the same SDK check. Construct first, call the setters, and call build() last; setWhen
 * and setPriority return this for chaining, while setSpeedIcon and setColor do not.
 */
package com.talvovan.speed.meter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the speed meter notification: the platform builder (with its channel) from minSdk on,
 * the support library's builder below it.
 */
@SuppressLint("NewApi")
public class NotifBuilder {
	/**
	 * Default channel, created with IMPORTANCE_LOW; below API 26 the compat builder is given this
	 * id as well.
	 */
	static final String CHANNEL_ID = "foreground_service";
	/**
	 * From API 26 a channel's importance, not the priority, decides whether the icon shows: the
	 * minimum priority posts on this channel.
	 */
	static final String MIN_CHANNEL_ID = "foreground_service_min";

	final int minSdk = 26;
	Notification.Builder platformBuilder;
	NotificationCompat.Builder compatBuilder;

	public NotifBuilder(Context context) {
		if (Build.VERSION.SDK_INT >= minSdk) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// createNotificationChannel with an id that already exists keeps that channel instead
			// of adding another, so building again still leaves two channels in all.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			manager.createNotificationChannel(new NotificationChannel(MIN_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
			platformBuilder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			compatBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
		}
	}

	public NotifBuilder setWhen(long when) {
		if (Build.VERSION.SDK_INT >= minSdk) platformBuilder.setWhen(when);
		else compatBuilder.setWhen(when);
		return this;
	}

	public NotifBuilder setPriority(int priority) {
		// On API 26 and above, PRIORITY_MIN also moves the notification to the IMPORTANCE_MIN
		// channel; any other priority, such as PRIORITY_LOW, sets CHANNEL_ID again.
		if (Build.VERSION.SDK_INT >= minSdk) platformBuilder.setPriority(priority)
				.setChannelId(priority == Notification.PRIORITY_MIN ? MIN_CHANNEL_ID : CHANNEL_ID);
		else compatBuilder.setPriority(priority);
		return this;
	}

	/**
	 * The icon id shows the speed; the value and unit go into the sub text.
	 */
	public void setSpeedIcon(int iconRes, String value, String unit) {
		if (Build.VERSION.SDK_INT >= minSdk) platformBuilder.setSmallIcon(iconRes).setSubText(value + " " + unit);
		else compatBuilder.setSmallIcon(iconRes).setSubText(value + " " + unit);
	}

	public void setColor(int color) {
		if (Build.VERSION.SDK_INT >= minSdk) platformBuilder.setColor(color);
		else compatBuilder.setColor(color);
	}

	public Notification build() {
		if (Build.VERSION.SDK_INT >= minSdk) return platformBuilder.build();
		return compatBuilder.build();
	}
}
