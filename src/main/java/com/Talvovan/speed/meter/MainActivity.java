/*
 * The main screen may show a preloaded interstitial ad at launch and sets the bar colours. On a
 * first run it starts the Update service and writes default settings. It then hosts three tabs
 * (monthly usage, per-app usage, settings) in a ViewPager driven by SmartTabLayout. The refresh
 * menu item rebuilds the monthly list from the database through static fields on DataUsageMonthly.
 * Leaving with back needs two presses within two seconds.
 */
package com.Talvovan.speed.meter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MainActivity extends AppCompatActivity {

    private String flag_check;
    private SharedPreferences preferences;
    private SharedPreferences hideprefences;
    private SharedPreferences autorefrehpreference;
    private SmartTabLayout viewPagerTab;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private SharedPreferences.Editor editorr;
    private SharedPreferences.Editor edit;
    private SharedPreferences.Editor edit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        if(Utils.mInterstitialAd.isLoaded()){
            Utils.mInterstitialAd.show();
        }

        preferences = getSharedPreferences(SettingsFragment.KEY_VALUE, Context.MODE_PRIVATE);


        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FF0036DC")));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#FF4747FF"));
        }

        // The check value is stored as the string "true" or "false" and defaults to "false" when
        // absent, so a fresh install takes the first-run branch.
        flag_check = preferences.getString(SettingsFragment.KEY_CHECK_VALUE, "false");

        if (flag_check.equals("false")) {

            // The check flag is switched to "true" only when the service is started here; if
            // Update is already running, the flag stays "false" and this block runs again on the
            // next launch.
            if (!Constant.isUpdateServiceRunning(this, Update.class)) {

                editorr = preferences.edit();
                editorr.putString(SettingsFragment.KEY_CHECK_VALUE, "true").apply();

                Intent intent = new Intent(this, Update.class);
                startService(intent);
            }

            // Hiding notifications and auto refresh both default to on, each written as the string
            // "true" into its own preference file; these writes happen whenever the check value is
            // still "false".
            hideprefences = getSharedPreferences(SettingsFragment.HIDENOTIFYING, Context.MODE_PRIVATE);
            edit = hideprefences.edit();
            edit.putString(SettingsFragment.HIDEDATA, "true");
            edit.apply();

            autorefrehpreference = getSharedPreferences(SettingsFragment.AUTOREFRESH_HEADER, Context.MODE_PRIVATE);
            edit2 = autorefrehpreference.edit();
            edit2.putString(SettingsFragment.AUTOREFRESH_DATA,"true");
            edit2.apply();

        }

        // The order of the add calls fixes the page order: monthly usage, app usage, then
        // settings, each labelled by a string resource.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.demo_tab_1, DataUsageMonthly.class)
                .add(R.string.demo_tab_2, AppDataUsage.class)
                .add(R.string.demo_tab_3, SettingsFragment.class)
                .create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);


        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.refresh: {

                // Re-reads all four lists together so they stay index-aligned, then builds a fresh
                // adapter in its constructor's order (dates, mobile, wifi, total). It works
                // through the static dataBaseManager and list_view held on DataUsageMonthly.
                DataUsageMonthly.datesDB = DataUsageMonthly.dataBaseManager.getAllDays();
                DataUsageMonthly.mobileDB_array = DataUsageMonthly.dataBaseManager.getmobiledata();
                DataUsageMonthly.wifiDB_array = DataUsageMonthly.dataBaseManager.getwifiData();
                DataUsageMonthly.Total_array = DataUsageMonthly.dataBaseManager.getTotal();

                DataUsageMonthly.adapter = new DatabaseDataAdapter(MainActivity.this,DataUsageMonthly.datesDB,DataUsageMonthly.mobileDB_array,DataUsageMonthly.wifiDB_array,DataUsageMonthly.Total_array);
                DataUsageMonthly.list_view.setAdapter(DataUsageMonthly.adapter);
                Toast.makeText(getApplicationContext(), R.string.refressss, Toast.LENGTH_SHORT).show();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // On a second press inside the window, the default back handling runs, which finishes the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_again_to, Toast.LENGTH_LONG).show();

        // After 2000 ms the flag is cleared, so a press 2.5 s after the first only shows the toast
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


}
