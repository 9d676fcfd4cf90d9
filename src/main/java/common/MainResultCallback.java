/*
 * Each Main launcher gets one instance that carries its index. When the launched activity returns,
 * index 4 recreates Main so the new theme applies, and every other index calls updateFigures.
 * resultCode and data are ignored, so a denied permission still refreshes the figures.
 */
package common;

import android.content.Intent;

import base.BaseActivity;

import com.talvovan.speed.meter.Main;

/**
 * Result of one of Main's launchers: 0 permission, 1 notification, 2 battery, 3 location, 4
 * settings. Main shows its figures again; after the settings it is rebuilt with the new theme.
 */
public final class MainResultCallback implements BaseActivity.ActivityResultCallback
{

    private final Main main;
    private final int index;

    public MainResultCallback(final Main main, final int index)
    {
        this.main = main;
        this.index = index;
    }

    @Override
    public final void onActivityResult(final int resultCode, final Intent data)
    {
        if (index == 4)
        {
            main.recreate();
        }
        else
        {
            main.updateFigures();
        }
    }

}
