package base;

import android.app.Activity;
import android.content.Intent;

import contract.ResultContract;
import launcher.ResultLauncher;

import java.util.ArrayList;

/**
 * Activity base that hands activity results to callbacks registered per launcher.
 */
public class BaseActivity extends Activity
{

    /**
     * Receives the result of the activity a launcher started.
     */
    public interface ActivityResultCallback
    {
        void onActivityResult(int resultCode, Intent data);
    }

    private final ArrayList<ActivityResultCallback> callbacks = new ArrayList<>();

    /**
     * May be called before onCreate; each registration gets its own request code.
     */
    public final ResultLauncher registerForActivityResult(final ResultContract contract, final ActivityResultCallback callback)
    {
        callbacks.add(callback);
        return new ResultLauncher(this, callbacks.size());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode >= 1 && requestCode <= callbacks.size())
        {
            callbacks.get(requestCode - 1).onActivityResult(resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
