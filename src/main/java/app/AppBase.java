package app;

import android.app.Application;
import android.content.res.TypedArray;

import theme.Palette;

/**
 * Application base that holds the colours of the app's theme for the screens drawn in code.
 */
public class AppBase extends Application {

    public Palette palette;

    @Override
    public void onCreate() {
        super.onCreate();
        TypedArray colors = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        this.palette = new Palette(colors.getColor(0, 0xFFFFFFFF));
        colors.recycle();
    }
}
