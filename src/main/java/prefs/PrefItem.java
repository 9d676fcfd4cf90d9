/*
 * getLabel builds each row's text from the stored value, and open acts on a tap. Entries with a
 * null key only start another screen. The others write to "net" and call settingChanged on the
 * activity so the list can refresh. chosen translates between stored values and list positions for
 * both methods, so storage and display must stay in step with it.
 */
package prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.talvovan.speed.meter.AdvancedPreferences;
import com.talvovan.speed.meter.Preferences;
import com.talvovan.speed.meter.R;
import com.talvovan.speed.meter.Theme_custom;
import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;

import java.util.Arrays;

/**
 * The entries of the preferences list. H, D and C open the theme editor and the two advanced
 * screens, L Android's settings of the "foreground_service" channel; the others edit the "net"
 * setting the meter reads when it starts: booleans toggle, G, K, M and P choose from a list, J sets
 * the monthly data limit in MB.
 */
public enum PrefItem implements PrefEntry {
    /**
     * A null key marks a navigation entry. A choices value of 0 marks a boolean toggle, except for
     * J, which has its own dialog.
     */
    C(R.string.pref_advanced_settings, null, 0),
    D(R.string.pref_advanced, null, 0),
    G(R.string.pref_priority, "Notification_priority", R.array.pref_priorities),
    H(R.string.pref_theme, null, 0),
    I(R.string.pref_hide_lockscreen, "hide_lockscreen_notif", 0),
    J(R.string.pref_limit, "limit", 0),
    K(R.string.pref_show_upload, "show_upload", R.array.pref_show_upload),
    L(R.string.pref_fg_channel, null, 0),
    M(R.string.pref_notif_layout, "NotificationLayout", R.array.pref_notif_layouts),
    N(R.string.pref_use_bits, "Use_bits", 0),
    O(R.string.pref_hide_icon, "hide_icon", 0),
    P(R.string.pref_language, "language", R.array.pref_languages);

    private final int title;
    private final String key;
    private final int choices;

    PrefItem(int title, String key, int choices) {
        this.title = title;
        this.key = key;
        this.choices = choices;
    }

    /**
     * The index of the stored value in the choices; priorities run from -2 to 2.
     */
    private int chosen(SharedPreferences net, String[] labels) {
        // P stores the label text itself, so its index is looked up; a stored string not in the
        // array gives -1.
        if (this == P) {
            return Arrays.asList(labels).indexOf(net.getString(key, "default"));
        }
        if (this == G) {
            // Priority is stored as -2..2 and shifted to 0..4. The default 1 gives index 3, and
            // stored -2 gives 0.
            return net.getInt(key, 1) + 2;
        }
        // The other list entries store the position itself, defaulting to the first item.
        return net.getInt(key, 0);
    }

    @Override
    public String getLabel(Context context) {
        String label = context.getString(title);
        SharedPreferences net = context.getSharedPreferences("net", 0);
        if (key == null) {
            return label;
        }
        // The limit number is kept when the flag is off, so switching back on shows the old value;
        // the default is 1024 MB.
        if (this == J) {
            return label + ": " + (net.getBoolean("show_monthly_usage", false) ? net.getInt(key, 1024) + " MB" : context.getString(R.string.pref_off));
        }
        if (choices == 0) {
            return label + ": " + context.getString(net.getBoolean(key, false) ? R.string.pref_on : R.string.pref_off);
        }
        String[] labels = context.getResources().getStringArray(choices);
        // The label must have an entry at the chosen index, so the stored value must stay within
        // the array.
        return label + ": " + labels[chosen(net, labels)];
    }

    @Override
    public void open(final Preferences activity) {
        final SharedPreferences net = activity.getSharedPreferences("net", 0);
        if (this == H) {
            // Theme_custom opens the list again when it closes.
            activity.startActivity(new Intent(activity, Theme_custom.class));
            activity.finish();
        } else if (this == D) {
            activity.startActivityForResult(new Intent(activity, AdvancedPreferences.class), 0);
        } else if (this == C) {
            activity.startActivityForResult(new Intent(activity, AdvancedSettingsActivity.class), 0);
        } else if (this == L) {
            // Same channel id NotifFactory creates for kind 1.
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "foreground_service");
            activity.startActivityForResult(intent, 0);
        } else if (this == J) {
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Nine digits always fit an int.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            // Prefilled with the stored limit, or 1024 when none is set.
            input.setText(String.valueOf(net.getInt(key, 1024)));
            new AlertDialog.Builder(activity).setTitle(title).setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty field changes nothing, not even the on or off flag.
                            if (input.length() > 0) {
                                // Saving a limit also turns the limit on; commit writes before
                                // settingChanged runs.
                                net.edit().putInt(key, Integer.parseInt(input.getText().toString())).putBoolean("show_monthly_usage", true).commit();
                                activity.settingChanged();
                            }
                        }
                    })
                    .setNegativeButton(R.string.pref_off, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the flag is cleared; the limit number stays stored.
                            net.edit().putBoolean("show_monthly_usage", false).commit();
                            activity.settingChanged();
                        }
                    }).show();
        } else if (choices == 0) {
            // Flips the stored boolean, treating a missing key as false.
            net.edit().putBoolean(key, !net.getBoolean(key, false)).commit();
            activity.settingChanged();
        } else {
            final String[] labels = activity.getResources().getStringArray(choices);
            new AlertDialog.Builder(activity).setTitle(title)
                    .setSingleChoiceItems(labels, chosen(net, labels), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PrefItem.this == P) {
                                net.edit().putString(key, labels[which]).commit();
                            } else {
                                // Reverses chosen: for G, position 0 is stored as -2.
                                net.edit().putInt(key, PrefItem.this == G ? which - 2 : which).commit();
                            }
                            dialog.dismiss();
                            activity.settingChanged();
                        }
                    }).show();
        }
    }
}
