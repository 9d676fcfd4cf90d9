/*
 * Lists how much network data each app has used, largest first only if the adapter sorts it. The
 * uid folders under /proc/uid_stat are read once, when the fragment is built. On each view
 * creation a LoadingPackageInformation task runs Updatelist off the main thread behind a progress
 * dialog. Updatelist fills uids with {uid, megabytes} pairs, and onPostExecute hands them to
 * TotalDataAdapter. The isrunning flag is set in onPreExecute and cleared in onStop, so a task
 * that starts its background step after the fragment stops skips the scan.
 */
package com.Talvovan.speed.meter;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDataUsage extends Fragment {

    boolean isrunning;
    private PackageManager pm;
    private ListView listv;
    private TotalDataAdapter adapter;
    private TextView information;
    private ProgressDialog dialog;
    private LoadingPackageInformation infoclaass;
    /**
     * Both this folder and its listing are read once per fragment instance, so uids that appear
     * later are only picked up by a new instance; children is null when the folder can't be
     * listed, which leaves the list empty.
     */
    private final File dir = new File("/proc/uid_stat/");
    private final String[] children = dir.list();
    /**
     * Each entry is {uid, megabytes used}, rebuilt from scratch by every Updatelist call.
     */
    private List<long[]> uids;

    public AppDataUsage() {
        uids = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_data_usage, container, false);
        listv = view.findViewById(R.id.listv);
        information = view.findViewById(R.id.information);
        pm = getActivity().getPackageManager();

        if (Utils.mInterstitialAd.isLoaded()) {
            Utils.mInterstitialAd.show();
        }

        infoclaass = new LoadingPackageInformation();
        infoclaass.execute();
        return view;
    }

    @Override
    public void onStop() {
        // Cancelling lets onCancelled close the dialog instead of onPostExecute touching the
        // stopped view.
        infoclaass.cancel(true);
        isrunning = false;
        super.onStop();
    }

    private void Updatelist() {
        uids = new ArrayList<>();
        if (children != null) {
            for (String aChildren : children) {
                // Each folder name under /proc/uid_stat is taken to be a numeric uid.
                int uid = Integer.parseInt(aChildren);
                // System uids and installed application uids only
                if ((uid >= 0 && uid < 2000) || uid >= 10000) {
                    String nameForUid = pm.getNameForUid(uid);
                    ApplicationInfo info = null;
                    try {
                        // The lookup fails for uids whose name is not an installed package; info
                        // then stays null and the uid is skipped.
                        info = pm.getApplicationInfo(nameForUid, 0);
                    } catch (Exception ignored) {

                    }
                    // "0" marks a uid with no app label, so a label that is literally "0" is
                    // dropped as well.
                    String appName = info != null ? (String) pm.getApplicationLabel(info) : "0";

                    if (!appName.equals("0")) {
                        // Sent plus received bytes, divided down with integer division: 1,572,864
                        // bytes gives 1 MB, while 900 KB gives 0.
                        long usedMb = (TrafficStats.getUidTxBytes(uid) + TrafficStats
                                .getUidRxBytes(uid)) / 1024 / 1024;

                        // Apps with less than a whole megabyte are left out of the list.
                        if (usedMb > 0) {
                            long[] temp = new long[]{uid, usedMb};

                            uids.add(temp);
                        }


                    }
                }
            }
        }
    }

    public class LoadingPackageInformation extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.wait));
            dialog.setCancelable(true);
            dialog.show();
            isrunning = true;
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            if (isrunning) Updatelist();
            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();

            adapter = new TotalDataAdapter(getActivity(), uids);
            listv.setAdapter(adapter);
            // With no entries, the information text is shown in place of the empty list.
            if (uids.size() <= 0) {
                information.setVisibility(View.VISIBLE);
            } else information.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        /* A task cancelled in onStop skips onPostExecute, so its dialog is closed here */
        @Override
        protected void onCancelled() {
            dialog.dismiss();
            super.onCancelled();
        }
    }
}
