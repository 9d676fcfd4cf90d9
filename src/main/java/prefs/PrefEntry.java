package prefs;

import android.content.Context;

import com.talvovan.speed.meter.Preferences;

/**
 * One line of the preferences list.
 */
public interface PrefEntry {

    /**
     * The entry's title, followed by the current value for an entry that edits a setting.
     */
    String getLabel(Context context);

    /**
     * Opens the screen the entry names, or edits its setting.
     */
    void open(Preferences activity);
}
