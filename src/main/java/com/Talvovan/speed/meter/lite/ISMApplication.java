package com.talvovan.speed.meter.lite;

import common.AppSettings;

import android.app.Application;

import java.util.Locale;

public class ISMApplication extends Application
{
    public static ISMApplication instance;
    public static final AppSettings config;
    public static final MainBroadcast mainReceiver;
    public static boolean initialized;
    public final Locale locale = Locale.getDefault();

    /**
     * Loads the native library when the class initialises, before the native onCreate can run. The
     * shared settings and single MainBroadcast instance are built here too.
     */
    static
    {
        System.loadLibrary("wbi");
        final var appSettings = new AppSettings();
        appSettings.refreshInterval = 56L;
        appSettings.host = "";
        config = appSettings;
        mainReceiver = new MainBroadcast();
    }

    @Override
    public final native void onCreate();

}
