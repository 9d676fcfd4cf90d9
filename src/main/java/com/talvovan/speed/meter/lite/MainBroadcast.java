/*
 * Broadcast receiver whose onReceive is native, so all of its handling happens outside Java.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MainBroadcast extends BroadcastReceiver
{

    @Override
    public final native void onReceive(final Context context, final Intent intent);

}
