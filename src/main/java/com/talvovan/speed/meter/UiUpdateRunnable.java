/*
 * Builds a LineChartView from the activity's chartData and chartRenderer, stores it in chartView
 * and adds it to the static touchLayout with matchParams. It must run on the UI thread because it
 * changes the view hierarchy.
 */
package com.talvovan.speed.meter;

import chart.LineChartView;

/**
 * Runs on the UI thread after the first SpeedUpdateTask pass: puts the chart view into the speed
 * page.
 */
final class UiUpdateRunnable implements Runnable {
	private final NotifDialogActivity.SpeedUpdateTask task;

	UiUpdateRunnable(NotifDialogActivity.SpeedUpdateTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		NotifDialogActivity activity = task.activity;
		activity.chartView = new LineChartView(activity, activity.chartData, activity.chartRenderer);
		NotifDialogActivity.touchLayout.addView(activity.chartView, activity.matchParams);
	}
}
