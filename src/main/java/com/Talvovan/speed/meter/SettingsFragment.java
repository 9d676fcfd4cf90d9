package com.Talvovan.speed.meter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Arrays;

/**
 * The settings tab. The names below are the prefs files and keys that MainActivity,
 * DataUsageMonthly, OverlayService and Update read; flags are kept as the strings "true"/"false".
 */
public class SettingsFragment extends Fragment {

    public static final String KEY_VALUE = "check_prefs";
    public static final String KEY_CHECK_VALUE = "check_value";
    public static final String HIDENOTIFYING = "hide_notify_prefs";
    public static final String HIDEDATA = "hide_data";
    public static final String AUTOREFRESH_HEADER = "auto_refresh_prefs";
    public static final String AUTOREFRESH_DATA = "auto_refresh_data";
    public static final String TIMEINTERVAL_HEADER = "time_interval_prefs";
    public static final String TIMEINTERVAL_DATA = "time_interval_data";
    public static final String KeY_Widgetonoff = "widget_prefs";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        final Context context = getActivity();

        Switch overlay = view.findViewById(R.id.overlay_switch);
        overlay.setChecked(Constant.isUpdateServiceRunning(context, OverlayService.class));
        overlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Intent intent = new Intent(context, OverlayService.class);
                if (!isChecked) {
                    context.stopService(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    // The overlay window needs the "display over other apps" permission first.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName())));
                    button.setChecked(false);
                } else {
                    context.startService(intent);
                }
            }
        });

        SharedPreferences widget = context.getSharedPreferences(KeY_Widgetonoff, Context.MODE_PRIVATE);
        bindColor((Spinner) view.findViewById(R.id.color_spinner), widget, "color", 0xffffffff);
        bindColor((Spinner) view.findViewById(R.id.textcolor_spinner), widget, "textcolor", 0x55000000);

        final SharedPreferences interval = context.getSharedPreferences(TIMEINTERVAL_HEADER, Context.MODE_PRIVATE);
        final String[] intervals = getResources().getStringArray(R.array.overlay_intervals);
        Spinner intervalSpinner = view.findViewById(R.id.interval_spinner);
        intervalSpinner.setSelection(Math.max(0,
                Arrays.asList(intervals).indexOf(interval.getString(TIMEINTERVAL_DATA, "1000"))));
        intervalSpinner.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                interval.edit().putString(TIMEINTERVAL_DATA, intervals[position]).apply();
            }
        });

        bindFlag((Switch) view.findViewById(R.id.hide_switch), HIDENOTIFYING, HIDEDATA);
        bindFlag((Switch) view.findViewById(R.id.autorefresh_switch), AUTOREFRESH_HEADER, AUTOREFRESH_DATA);
        return view;
    }

    private void bindColor(Spinner spinner, final SharedPreferences prefs, final String key, int defaultColor) {
        TypedArray array = getResources().obtainTypedArray(R.array.overlay_colors);
        final int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        int current = prefs.getInt(key, defaultColor);
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == current) {
                spinner.setSelection(i);
            }
        }
        spinner.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                prefs.edit().putInt(key, colors[position]).apply();
            }
        });
    }

    private void bindFlag(Switch flag, String file, final String key) {
        final SharedPreferences prefs = getActivity().getSharedPreferences(file, Context.MODE_PRIVATE);
        flag.setChecked(prefs.getString(key, "false").equals("true"));
        flag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putString(key, String.valueOf(isChecked)).apply();
            }
        });
    }

    private abstract static class Selected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
