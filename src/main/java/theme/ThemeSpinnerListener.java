/*
 * Maps spinner positions 0 to 5 to a fixed hue and saturation and pushes them into the global bars
 * with setProgress. Any change listener on those bars sees these updates with fromUser set to
 * false.
 */
package theme;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * ThemeActivity's preset spinner: each preset sets the global hue in degrees and the saturation
 * percent, as Theme_custom's spinner does. Positions above 5 change nothing.
 */
public final class ThemeSpinnerListener implements AdapterView.OnItemSelectedListener
{

    private final SeekBar globalHue;
    private final SeekBar globalSaturation;

    public ThemeSpinnerListener(final SeekBar globalHue, final SeekBar globalSaturation, final SeekBar globalValue,
            final SeekBar headerSaturation, final SeekBar headerValue, final SeekBar valuesSaturation,
            final SeekBar valuesValue, final CheckBox whiteText)
    {
        this.globalHue = globalHue;
        this.globalSaturation = globalSaturation;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Indexed by spinner position; for example, position 2 sets hue 216.
        final int[] hues = {50, 128, 216, 298, 5, 170};
        // Positions 6 and above fail this bound and leave both bars as they are.
        if (position < hues.length)
        {
            globalHue.setProgress(hues[position]);
            // Only position 4 (hue 5) gets half saturation; every other preset gets full.
            globalSaturation.setProgress(position == 4 ? 50 : 100);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent)
    {
    }

}
