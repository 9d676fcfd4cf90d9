/*
 * Shows one list row per stored day, with mobile, Wi-Fi and total usage loaded from
 * DataBaseManager into DatabaseDataAdapter. When the view is built it may show a rate dialog. If
 * the saved settings flag is "false" it shows a dialog about switching. Otherwise it starts the
 * Update service if it is not already running and, when a network is available, loads the list.
 * While resumed, a local broadcast with action com.intent.huapass reloads all four lists from the
 * database and rebuilds the adapter, keeping the scroll position. The adapter, list view, manager
 * and lists are static, so they are shared by every instance of this fragment.
 */
package com.Talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class DataUsageMonthly extends Fragment {

    public SharedPreferences preferences;
    public static DatabaseDataAdapter adapter;
    public static ListView list_view;
    public static DataBaseManager dataBaseManager;
    public static List<String> datesDB;
    public static List<Double> mobileDB;
    public static List<Double> wifiDB;
    public static List<Double> Total;

    public static List<Double> mobileDB_array;
    public static List<Double> wifiDB_array;
    public static List<Double> Total_array;
    public String flag_check;
    /**
     * Passed to RateMeDialogTimer together with installDate; it decides from them whether the rate
     * dialog is due.
     */
    private final int launchTimes = 3;
    private final int installDate = 7;
    private boolean checkservicerunning_ornot;
    /**
     * Builds a new adapter on each broadcast rather than changing the old one's data, then moves
     * back to the first visible row saved before the reload.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = list_view.getFirstVisiblePosition();
            try {
                datesDB = dataBaseManager.getAllDays();
                mobileDB_array = dataBaseManager.getmobiledata();
                wifiDB_array = dataBaseManager.getwifiData();
                Total_array = dataBaseManager.getTotal();
                adapter = new DatabaseDataAdapter(getActivity(), datesDB, mobileDB_array, wifiDB_array, Total_array);
                list_view.setAdapter(adapter);
            } catch (Exception err) {
                err.printStackTrace();
            }
            // If the reload throws before a new adapter is set, this refreshes whichever adapter
            // was there before.
            adapter.notifyDataSetChanged();
            list_view.invalidateViews();
            list_view.setSelection(index);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_data_usage_monthly, container, false);
        getActivity().setTitle(getString(R.string.pro));
        // Registers this launch with the timer before it is asked whether the rate dialog should
        // show.
        RateMeDialogTimer.onStart(getActivity());
        if (RateMeDialogTimer.shouldShowRateDialog(getActivity(), installDate,
                launchTimes)) {
            rateUs();
        }

        dataBaseManager = new DataBaseManager(getActivity());
        list_view = view.findViewById(R.id.list_v);

        preferences = getActivity().getSharedPreferences(SettingsFragment.
                KEY_VALUE, Context.MODE_PRIVATE);
        try {
            // A missing value counts as "false", as in MainActivity.
            flag_check = preferences.getString(SettingsFragment.KEY_CHECK_VALUE, "false");
            Log.e("FLAG CHECK VALUE====", flag_check);
            if (flag_check.equals("false")) {
                Utils.DialogToswitch(getActivity());
            } else {
                // Starting the service only when it is not listed avoids a second startService
                // call while it runs.
                checkservicerunning_ornot = Constant.isUpdateServiceRunning(getActivity(), Update.class);
                if (checkservicerunning_ornot) {
                    Log.e("DataUsageMonthl", "Oncreate Running");
                } else {
                    Intent intent = new Intent(getActivity(), Update.class);
                    getActivity().startService(intent);
                }
                // Without a network the list is not loaded at all, even though the rows come from
                // the local database, and a toast is shown instead.
                if (Utils.isNetworkAvailable(getActivity())) {
                    datesDB = dataBaseManager.getAllDays();
                    mobileDB = dataBaseManager.getmobiledata();
                    wifiDB = dataBaseManager.getwifiData();
                    Total = dataBaseManager.getTotal();
                    adapter = new DatabaseDataAdapter(getActivity(), datesDB, mobileDB, wifiDB, Total);
                    list_view.setAdapter(adapter);
                } else
                    Toast.makeText(getActivity(), R.string.noconect, Toast.LENGTH_LONG).show();
            }
        } catch (Exception err) {

        }

        return view;
    }


    private void rateUs() {
        FragmentManager fm = getFragmentManager();
        RateMeDialog dialog = new RateMeDialog.Builder(getActivity().getPackageName(),
                getString(R.string.app_name))
                .setHeaderBackgroundColor(getResources().getColor(R.color.dialog_primary))
                .setBodyBackgroundColor(getResources().getColor(R.color.dialog_primary_light))
                .setBodyTextColor(getResources().getColor(R.color.dialog_text_foreground))
                .enableFeedbackByEmail("feedback@mail.example")
                .showAppIcon(R.drawable.neticoon)
                .setShowShareButton(true)
                .setRateButtonBackgroundColor(getResources().getColor(R.color.dialog_primary))
                .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.dialog_primary_dark))
                .setOnRatingListener(new OnRatingListener() {
                    // Only thanks the user; the chosen action and rating value are not used.
                    @Override
                    public void onRating(RatingAction ratingAction, float v) {
                        Toast.makeText(getActivity(), "Tnx For Rating", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    // The listener has to provide parcel methods too; it has no state, so it
                    // writes nothing.
                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {

                    }
                })
                .build();
        dialog.show(fm, "custom-dialog");
    }


    @Override
    public void onResume() {

        try {
            // Registered on resume and removed in onPause, so reloads only happen while the
            // fragment is on screen.
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(mMessageReceiver, new IntentFilter("com.intent.huapass"));
            super.onResume();
        } catch (Exception err) {
            err.printStackTrace();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}
