/*
 * A click builds an ACTION_SEND text intent with the app name as subject. The body is the
 * interface_list TextView's text, a newline, and the map text of prefs.getAll(). The chooser is
 * titled with the clicked view's text, so this listener must be attached to a TextView or the cast
 * fails.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.talvovan.speed.meter.R;

/**
 * InterfaceDebug's send button: shares the interface list and the "net" settings as text.
 */
public final class SendInfoClickListener implements View.OnClickListener
{

    private final Activity activity;
    private final SharedPreferences prefs;

    public SendInfoClickListener(final Activity activity, final SharedPreferences prefs, final int kind)
    {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(final View view)
    {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, ((TextView) activity.findViewById(R.id.interface_list)).getText() + "\n" + prefs.getAll());
        activity.startActivity(Intent.createChooser(send, ((TextView) view).getText()));
    }

}
