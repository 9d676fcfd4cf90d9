/*
 * Handles drags on the global hue, saturation and value bars. Each user drag rebuilds the static
 * Main.hsvValues array from the three global bars, with the dragged bar's new progress taking its
 * own slot. It then tints the dragged bar with that colour. A hue drag also copies the global
 * saturation and value progress into the header bars and commits the hue under "global_hue".
 * Changes made in code, where fromUser is false, only clear the bar's background.
 */
package theme;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talvovan.speed.meter.Main;
import com.talvovan.speed.meter.ThemeActivity;

/**
 * ThemeActivity's global hue, saturation and value bars, as Theme_custom's: a user drag paints the
 * dragged bar in the chosen colour; a hue drag also moves the header bars to the global ones and
 * stores the hue at once in the preferences it is given.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{

    private final SeekBar globalSaturation;
    private final SeekBar headerSaturation;
    private final SeekBar globalValue;
    private final SeekBar headerValue;
    private final SharedPreferences prefs;
    private final SeekBar globalHue;

    public SeekBarChangeListener(final SeekBar globalSaturation, final SeekBar headerSaturation,
            final SeekBar valuesSaturation, final SeekBar globalValue, final SeekBar headerValue,
            final SeekBar valuesValue, final Spinner spinner, final ThemeActivity activity,
            final SharedPreferences prefs, final SeekBar globalHue)
    {
        this.globalSaturation = globalSaturation;
        this.headerSaturation = headerSaturation;
        this.globalValue = globalValue;
        this.headerValue = headerValue;
        this.prefs = prefs;
        this.globalHue = globalHue;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Cleared on every change, so a setProgress from code leaves the bar untinted until the
        // next drag.
        seekBar.setBackground(null);
        if (fromUser)
        {
            // Bars are matched by identity, and any bar that is neither the hue nor the global
            // saturation bar is treated as the value bar.
            if (seekBar == globalHue)
            {
                headerSaturation.setProgress(globalSaturation.getProgress());
                headerValue.setProgress(globalValue.getProgress());
                // Hue stays in degrees, while saturation and value progress are percents divided
                // by 100; for example, progress 50 becomes 0.5f.
                Main.hsvValues = new float[]{progress, globalSaturation.getProgress() / 100f, globalValue.getProgress() / 100f};
                // commit() writes synchronously, and the int progress is stored widened to a
                // float.
                prefs.edit().putFloat("global_hue", progress).commit();
            }
            else if (seekBar == globalSaturation)
            {
                Main.hsvValues = new float[]{globalHue.getProgress(), progress / 100f, globalValue.getProgress() / 100f};
            }
            else
            {
                Main.hsvValues = new float[]{globalHue.getProgress(), globalSaturation.getProgress() / 100f, progress / 100f};
            }
            // HSVToColor takes hue in degrees and saturation and value in 0..1; for example, {120,
            // 1, 1} gives opaque green.
            seekBar.setBackground(new ColorDrawable(Color.HSVToColor(Main.hsvValues)));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
    }

}
