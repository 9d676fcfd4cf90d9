/*
 * Broadcast receiver whose whole handling runs in its native onReceive; the Java class holds no
 * state.
 */
package com.talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkAvailableBroadcast extends BroadcastReceiver
{

    @Override
    public final native void onReceive(final Context context, final Intent intent);

}
