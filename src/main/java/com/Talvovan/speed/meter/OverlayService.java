/*
 * Runs a small floating window over other apps that shows the current download and upload speeds
 * in kb/s. onCreate inflates the layout, adds it to the WindowManager and makes the parent layout
 * draggable. A Handler runnable then refreshes the speeds from Update and the colours from
 * preferences, and reschedules itself at the interval chosen in settings. Tapping the speed text
 * or the icon opens MainActivity. onDestroy stops the runnable and removes the window.
 */
package com.Talvovan.speed.meter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverlayService extends Service {
    private TextView setdata, dataused, down_text, up_text;
    private ImageView imageView, imageView3;
    /**
     * The view, its parent layout and the WindowManager are public static, so code outside the
     * service can reach them; each onCreate replaces them.
     */
    public static View myView;
    private Handler handler;

    public static RelativeLayout relativeLayout_parent;

    private SharedPreferences preferences;
    /**
     * Shared with the drag listener, which edits x and y on this same object before each layout
     * update.
     */
    private static WindowManager.LayoutParams params;
    public static WindowManager wm;
    TextView download_text;

    SharedPreferences totaltimeintervalPrefernces;

    @Override
    public void onCreate() {
        super.onCreate();

        totaltimeintervalPrefernces = getSharedPreferences(SettingsFragment.TIMEINTERVAL_HEADER, Context.MODE_PRIVATE);

        // Android O and later take TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
        // versions use TYPE_PHONE.
        int overlay = WindowManager.LayoutParams.TYPE_PHONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlay = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // The window wraps its content and never takes key focus. Touches outside it pass to
        // whatever is underneath, and TRANSLUCENT keeps the background's alpha.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlay,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                PixelFormat.TRANSLUCENT);

        preferences = getSharedPreferences(SettingsFragment.KeY_Widgetonoff, Context.MODE_PRIVATE);

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        handler = new Handler();

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the window manager, not a view hierarchy, holds this
        // view.
        myView = layoutInflater.inflate(R.layout.overlay, null);

        relativeLayout_parent = (RelativeLayout) myView.findViewById(R.id.relativeLayout_parent);
        relativeLayout_parent.setLongClickable(true);
        relativeLayout_parent.setClickable(true);

        download_text = (TextView) myView.findViewById(R.id.download_text);
        imageView = (ImageView) myView.findViewById(R.id.imageView);

            // Both tap targets start MainActivity; NEW_TASK is needed because a service has no
            // activity task to launch into.
            download_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverlayService.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OverlayService.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

        // down_text points to the same view as download_text, and imageView is looked up again to
        // the same view.
        down_text = (TextView) myView.findViewById(R.id.download_text);
        up_text = (TextView) myView.findViewById(R.id.upload_text);
        dataused = (TextView) myView.findViewById(R.id.dataused);
        setdata = (TextView) myView.findViewById(R.id.setdata);
        imageView = (ImageView) myView.findViewById(R.id.imageView);
        imageView3 = (ImageView) myView.findViewById(R.id.imageView3);

        // Posting only queues the first refresh, so it runs after onCreate returns, by which time
        // addView below has attached the view.
        handler.post(mRunnable);

        /**** Add the view to the window ****/
        wm.addView(myView, params);

        /**** Set the touch listener **/
        try {
            relativeLayout_parent.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                // The same object as params, so dragging changes the window's stored position.
                private final WindowManager.LayoutParams paramsF = params;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        // Remembers where the window and the finger started; each move is measured
                        // from here, not from the previous event.
                        case MotionEvent.ACTION_DOWN:

                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:

                            break;

                        case MotionEvent.ACTION_MOVE:

                            // Example: with the window at x=100, a finger down at rawX 300 and now
                            // at 350 gives x=150.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                            wm.updateViewLayout(myView, paramsF);
                            break;
                    }

                    // Returning false leaves the event to the layout's own touch handling, since
                    // the layout is clickable and long-clickable.
                    return false;
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and shows the window again.
        return START_STICKY;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // A failure while reading Update's speeds is printed and skipped, so the colours
                // still update and the next run is still scheduled.
                down_text.setText(Update.dowloaded() + "kb/s");
                up_text.setText(Update.uploaded() + "kb/s");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Colours are read as ints from the widget preference file, with a white background
            // and translucent black text as defaults; the cast below needs the layout's background
            // to be a GradientDrawable.
            int dColor = preferences.getInt("color", Color.parseColor("#ffffff"));
            ((GradientDrawable) relativeLayout_parent.getBackground()).setColor(dColor);

            int tColor = preferences.getInt("textcolor", Color.parseColor("#55000000"));
            down_text.setTextColor(tColor);
            up_text.setTextColor(tColor);
            dataused.setTextColor(tColor);
            setdata.setTextColor(tColor);

            // The interval is stored as a string of milliseconds with a default of "1000", so the
            // speeds refresh once a second unless settings change it.
            int totalinterval = Integer.parseInt(totaltimeintervalPrefernces.getString(SettingsFragment.TIMEINTERVAL_DATA, "1000"));


            // Each run schedules the next, so the single post in onCreate keeps the loop going
            // until onDestroy removes it.
            handler.postDelayed(mRunnable, totalinterval);
        }
    };

    @Override
    public void onDestroy() {
        // Switching the overlay off in settings stops the service: the view and its timer go too.
        handler.removeCallbacks(mRunnable);
        // Callbacks are removed first, so no queued run touches the view after it leaves the
        // window.
        wm.removeView(myView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
