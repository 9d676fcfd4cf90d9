/*
 * An Application subclass that adds no behaviour to the platform Application.
 */
package com.Talvovan.speed.meter;

import android.app.Application;

public class GoogleAnalyticsApplication extends Application {
}
