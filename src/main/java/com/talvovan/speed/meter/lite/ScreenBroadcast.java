/*
 * Broadcast receiver with a native onReceive and a public static screenOn flag that starts out
 * true.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenBroadcast extends BroadcastReceiver
{

    public static boolean screenOn = true;

    @Override
    public final native void onReceive(final Context context, final Intent intent);

}
