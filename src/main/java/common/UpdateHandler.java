/*
 * Each constructor binds one screen and leaves the other field null, so handleMessage knows which
 * loop it runs. It ignores the message number and re-posts itself a second later. The
 * InterfaceDebug loop re-posts every time. The Main loop re-posts only while main.isRunning is
 * true, so clearing that flag ends it after the current tick. showInterfaces reads TrafficStats1
 * counters into shared lists on InterfaceDebug and writes the result to that screen's list view.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android.widget.TextView;

import com.talvovan.speed.meter.Main;
import com.talvovan.speed.meter.R;
import com.talvovan.speed.meter.lite.InterfaceDebug;
import com.talvovan.speed.meter.lite.TrafficStats1;

/**
 * The screens' one-second refresh loop, run by message 1 for Main and message 0 for
 * InterfaceDebug.
 */
public final class UpdateHandler extends Handler
{

    /**
     * Exactly one of main and debug is set, by the constructor used; debug wins if both were ever
     * set.
     */
    private Main main;
    private InterfaceDebug debug;

    public UpdateHandler(final Main main)
    {
        // Bound to the main looper, so the view updates in both loops run on the UI thread.
        super(Looper.getMainLooper());
        this.main = main;
    }

    public UpdateHandler(final InterfaceDebug debug)
    {
        super(Looper.getMainLooper());
        this.debug = debug;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        if (debug != null)
        {
            showInterfaces();
            sendEmptyMessageDelayed(0, 1000L);
            return;
        }
        // Without a re-post here a stopped Main ends the loop; nothing restarts it from this
        // class.
        if (main != null && main.isRunning)
        {
            main.updateFigures();
            sendEmptyMessageDelayed(1, 1000L);
        }
    }

    /**
     * Lists each interface's received plus sent kilobytes and the kilobytes since the last
     * second, then Android's mobile and total counters in the two slots after the interfaces.
     */
    private void showInterfaces()
    {
        // Both previousBytes and speedSamples must already hold at least count + 2 entries,
        // because set only replaces and never adds.
        final int count = InterfaceDebug.interfaceNames.size();
        final StringBuilder text = new StringBuilder();
        // The two extra passes fill slot count with the mobile figures and slot count + 1 with the
        // total.
        for (int i = 0; i < count + 2; i++)
        {
            final String name;
            final long kilobytes;
            if (i < count)
            {
                name = (String) InterfaceDebug.interfaceNames.get(i);
                kilobytes = (TrafficStats1.getIfaceRxByte(name) + TrafficStats1.getIfaceTxByte(name)) / 1024;
            }
            else if (i == count)
            {
                name = "mobile";
                kilobytes = (TrafficStats1.getRxBytes(-5) + TrafficStats1.getTxBytes(-5)) / 1024;
            }
            else
            {
                name = "total";
                kilobytes = (TrafficStats1.getTotalRxBytes(-5) + TrafficStats1.getTotalTxBytes(-5)) / 1024;
            }
            // Last tick's reading moves to previousBytes before the new one replaces it, so the
            // difference spans one tick.
            InterfaceDebug.previousBytes.set(i, InterfaceDebug.speedSamples.get(i));
            InterfaceDebug.speedSamples.set(i, kilobytes);
            // For example, 5000 KB now against 4980 KB a second ago prints "5000 KB, 20 KB/s".
            text.append(name).append(": ").append(kilobytes).append(" KB, ")
                    .append(kilobytes - (Long) InterfaceDebug.previousBytes.get(i)).append(" KB/s\n");
        }
        ((TextView) debug.findViewById(R.id.interface_list)).setText(text);
    }

}
