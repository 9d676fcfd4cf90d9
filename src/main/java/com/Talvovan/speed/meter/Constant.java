/*
 * Holds static helpers and shared static values for the data-usage screens. DoWorkToConvert rounds
 * mobile, Wi-Fi and total kilobyte figures and writes each one to its TextView, switching a figure
 * to megabytes once it reaches 1024. The three sum methods each load one column list from
 * DataBaseManager, keep it in a static field and return its total. isUpdateServiceRunning checks
 * whether a given service class is among the running services.
 */
package com.Talvovan.speed.meter;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class Constant {
    private LinearLayout snackbar;
    private LayoutInflater mInflater;
    public static double totalDataUsed;
    public static double mobileUsedperdayData;
    public static double wifiUsedperdayData;

    private static double mobile_mb;
    private static double wifi_mb;
    private static double total_mb;

    private static double mobile_kb;
    private static double wifi_kb;
    private static double total_kb;

    private static String flag_total = "kb";
    private static String flag_wifi = "kb";
    private static String flag_mobile = "kb";

    public static List<Double> mobileDB_array;
    public static double mobb, m;
    public static double wif, w;
    public static double Total, t;
    public static double tt;
    public static List<Double> wifiDB_array;
    public static List<Double> Total_array;

    /**
     * Each figure is handled on its own. With a total of 1536 the rounded value is at least 1024,
     * so t becomes 1536/1024 = 1.5 and the text reads 1.5mb. With 500 the kb branch is taken and
     * it reads 500.0kb. The m, w and t fields keep the last shown values.
     */
    public static void DoWorkToConvert(double mobileusage, double wifiusage, double totalusage,
                                       TextView mobdata, TextView wifidata, TextView totaldata) {
        wif = DatabaseDataAdapter.round(wifiusage, 2);
        mobb = DatabaseDataAdapter.round(mobileusage, 2);
        Total = DatabaseDataAdapter.round(totalusage, 2);

        if (Total >= 1024) {
            total_mb = Total / 1024.0D;
            t = DatabaseDataAdapter.round(total_mb, 2);
            flag_total = "mb";
        } else {
            // The kb branch rounds the raw argument, not the already rounded Total; both give the
            // same two-place result.
            total_kb = totalusage;
            t = DatabaseDataAdapter.round(total_kb, 2);
            flag_total = "kb";
        }

        if (wif >= 1024) {
            wifi_mb = wif / 1024.0D;
            w = DatabaseDataAdapter.round(wifi_mb, 2);
            flag_wifi = "mb";
        } else {
            wifi_kb = wifiusage;
            w = DatabaseDataAdapter.round(wifi_kb, 2);
            flag_wifi = "kb";
        }

        if (mobb >= 1024) {
            mobile_mb = mobb / 1024.0D;
            m = DatabaseDataAdapter.round(mobile_mb, 2);
            flag_mobile = "mb";
        } else {
            mobile_kb = mobileusage;
            m = DatabaseDataAdapter.round(mobile_kb, 2);
            flag_mobile = "kb";
        }
        mobdata.setText(m + flag_mobile);
        wifidata.setText(w + flag_wifi);
        totaldata.setText(t + flag_total);
    }

    /* Calculate The Sum of mobile,wifi and total */
    public static double sumofmobile(DataBaseManager dataBaseManager) {
        mobileDB_array = dataBaseManager.getmobiledata();
        double mobile_totalsum = 0.0D;
        for (int i = 0; i < mobileDB_array.size(); i++) {
            mobile_totalsum = mobile_totalsum + mobileDB_array.get(i);
        }
        return mobile_totalsum;
    }

    /**
     * Also keeps the loaded list in wifiDB_array; an empty table gives 0.0.
     */
    public static double sumofwifis(DataBaseManager dataBaseManager) {
        wifiDB_array = dataBaseManager.getwifiData();
        double wifi_totalsum = 0.0D;
        for (int i = 0; i < wifiDB_array.size(); i++) {
            wifi_totalsum = wifi_totalsum + wifiDB_array.get(i);
        }
        return wifi_totalsum;
    }

    /**
     * Also keeps the loaded list in Total_array; an empty table gives 0.0.
     */
    public static double sumofTottal(DataBaseManager dataBaseManager) {
        Total_array = dataBaseManager.getTotal();
        double total_sum = 0.0D;
        for (int i = 0; i < Total_array.size(); i++) {
            total_sum = total_sum + Total_array.get(i);
        }
        return total_sum;
    }

    public static boolean isUpdateServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so none is missed by a cap on the
        // count.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningServices.size(); i++) {
            // Compares fully qualified class names, so a service with the same simple name in
            // another package does not count.
            if (runningServices.get(i).service.getClassName()
                    .equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

}
