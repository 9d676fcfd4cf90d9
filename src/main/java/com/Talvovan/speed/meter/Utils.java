package com.Talvovan.speed.meter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Shared helpers of the data-usage screens: the interstitial ad, the network check and the dialog
 * that switches the usage counting on.
 */
public class Utils {

    public static InterstitialAd mInterstitialAd = new InterstitialAd();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks to switch the counting on: agreeing sets the check flag and starts Update.
     */
    public static void DialogToswitch(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.switch_on_counting)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(SettingsFragment.KEY_VALUE, Context.MODE_PRIVATE).edit()
                                .putString(SettingsFragment.KEY_CHECK_VALUE, "true").apply();
                        activity.startService(new Intent(activity, Update.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
