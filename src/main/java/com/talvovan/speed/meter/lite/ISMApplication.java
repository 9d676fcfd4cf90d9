/*
 * Keeps process-wide state for the app: a settings object and one MainBroadcast receiver, both
 * built when the class loads, plus the running application instance. onCreate publishes the
 * instance, marks the app initialized, then registers the receiver for connectivity changes.
 */
package com.talvovan.speed.meter.lite;

import service.AppSettings;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.AppBase;

import java.util.Locale;

public class ISMApplication extends AppBase
{
    public static ISMApplication instance;
    public static final AppSettings settings;
    public static final com.talvovan.speed.meter.MainBroadcast mainReceiver;
    public static boolean initialized;
    public final Locale locale = Locale.getDefault();

    /**
     * The shared settings and single MainBroadcast instance are built when the class initialises.
     */
    static
    {
        final var appSettings = new AppSettings();
        appSettings.refreshDelay = 56L;
        appSettings.host = "";
        settings = appSettings;
        mainReceiver = new com.talvovan.speed.meter.MainBroadcast();
    }

    public static Context getAppContext()
    {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        instance = this;
        initialized = true;
        // The static receiver object is the one registered here, so connectivity broadcasts reach
        // that shared instance.
        registerReceiver(mainReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

}
