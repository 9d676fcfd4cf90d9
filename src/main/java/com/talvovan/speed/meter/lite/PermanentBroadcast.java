/*
 * Broadcast receiver with a native onReceive and a public RETRY_CODE constant of 0; it keeps no
 * Java state.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PermanentBroadcast extends BroadcastReceiver
{

    public static final int RETRY_CODE = 0;

    @Override
    public final native void onReceive(final Context context, final Intent intent);

}
