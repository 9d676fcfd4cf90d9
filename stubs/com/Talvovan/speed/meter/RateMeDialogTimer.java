package com.Talvovan.speed.meter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the rate-me library's RateMeDialogTimer (library not served): keeps the install
 * date and the launch count in prefs and says when the rate dialog is due.
 */
public class RateMeDialogTimer {

    private static final String PREFS = "rate_me_dialog";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records a launch; the first one also records the install date. */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) {
            editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences prefs = prefs(context);
        long installDate = prefs.getLong(INSTALL_DATE, System.currentTimeMillis());
        return !prefs.getBoolean(OPT_OUT, false)
                && prefs.getInt(LAUNCH_TIMES, 0) >= launchTimes
                && System.currentTimeMillis() - installDate >= installDays * 24L * 60 * 60 * 1000;
    }

    /** After a rating the dialog is not shown again. */
    static void setOptOut(Context context) {
        prefs(context).edit().putBoolean(OPT_OUT, true).apply();
    }

    /** Dismissed: the days and launches are counted again from now. */
    static void remindLater(Context context) {
        prefs(context).edit().putLong(INSTALL_DATE, System.currentTimeMillis())
                .putInt(LAUNCH_TIMES, 0).apply();
    }
}
