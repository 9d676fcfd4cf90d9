/*
 * Keeps the activity and the request code that returns with the result.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity for a result; BaseActivity hands the result to the registered callback.
 */
public final class ResultLauncher
{

    private final Activity activity;
    private final int requestCode;

    public ResultLauncher(final Activity activity, final int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public final void launch(final Intent intent)
    {
        // Each launcher owns one request code.
        activity.startActivityForResult(intent, requestCode);
    }

}
