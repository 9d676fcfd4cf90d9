package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvovan.speed.meter.Main;

/**
 * The screens' one-second refresh loop, run by message 1.
 */
public final class UpdateHandler extends Handler
{

    private Main main;

    public UpdateHandler(final Main main)
    {
        super(Looper.getMainLooper());
        this.main = main;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        if (main != null && main.isRunning)
        {
            main.updateFigures();
            sendEmptyMessageDelayed(1, 1000L);
        }
    }

}
