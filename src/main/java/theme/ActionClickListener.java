/*
 * One listener class serves two buttons; the action number chosen at construction decides how
 * target is cast and used.
 */
package theme;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.talvovan.speed.meter.Preferences;
import com.talvovan.speed.meter.ThemeActivity;

/**
 * Action 0 (Cancel, target the activity): back to the preferences list, nothing stored. Action 1
 * (white-text box, target the spinner): moves the spinner to the last theme.
 */
public final class ActionClickListener implements View.OnClickListener
{

    private final int action;
    private final Object target;

    public ActionClickListener(final int action, final Object target)
    {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(final View view)
    {
        if (action == 0)
        {
            // target must be the ThemeActivity for action 0 and a Spinner otherwise, or the cast
            // fails.
            final ThemeActivity activity = (ThemeActivity) target;
            activity.startActivity(new Intent(activity, Preferences.class));
            activity.finish();
        }
        else
        {
            final Spinner spinner = (Spinner) target;
            // An empty spinner would be asked for position -1.
            spinner.setSelection(spinner.getCount() - 1);
        }
    }

}
