/*
 * Declares a broadcast receiver whose onReceive is a native method, implemented outside Java.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public final native void onReceive(Context context, Intent intent);
}
