/*
 * Serves as a command-line launcher run as a JUnit test under Robolectric. It resolves the class
 * named by the "component" property, builds it the way Android would as an activity, a service or
 * a receiver, and lets the main looper run for three seconds. It then prints to stdout what a user
 * would see: titles, texts, notifications and toasts. Native graphics mode lets save render
 * laid-out views into PNG files under target/screens.
 */
package com.talvovan.speed.meter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start command: runs one component (-Dcomponent=Name, default Main) the way Android does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // The component defaults to Main. The optional "action" property is set on the intent only
        // when it is non-empty.
        String name = System.getProperty("component", "Main");
        Class<?> cls = find(name);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, cls);
        String action = System.getProperty("action");
        if (action != null && !action.isEmpty()) intent.setAction(action);
        System.out.println("== " + cls.getName());
        if (Activity.class.isAssignableFrom(cls)) {
            // As on a phone, the app's task starts at its launcher; the screen named opens on top of it.
            if (cls != Main.class) Robolectric.buildActivity(Main.class).setup();
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            // Three seconds let any delayed posts from setup run before the screen is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            Activity shown = activity;
            // Any activity the screen launches is printed only; the views captured are still those
            // of the activity built here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) System.out.println("started: " + next);
            View root = shown.getWindow().getDecorView();
            System.out.println("title: " + shown.getTitle());
            printTexts(root);
            save(root, name);
        } else if (Service.class.isAssignableFrom(cls)) {
            // The start command is delivered with flags 0 and start id 1, just as the service
            // tests use.
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            Notification fg = shadowOf(service).getLastForegroundNotification();
            if (fg != null) printNotification(fg);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The foreground notification was already printed, so it is skipped by identity here.
            for (Notification n : shadowOf(nm).getAllNotifications()) if (n != fg) printNotification(n);
            // A service that draws over other apps (the data-usage overlay) shows its window.
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                printTexts(view);
                save(view, name);
            }
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            // A receiver needs a no-argument constructor. onReceive is called directly with the
            // intent instead of going through a broadcast.
            BroadcastReceiver receiver = (BroadcastReceiver) cls.getDeclaredConstructor().newInstance();
            receiver.onReceive(context, intent);
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("received: " + intent.getAction());
        }
        // Any toast shown by whichever branch ran is printed last.
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        // Tries the name as given (fully qualified) first, then in two package spellings that
        // differ only in a capital T. The first class found wins, and if none is found the
        // exception carries the bare name.
        for (String prefix : new String[] {"", "com.talvovan.speed.meter.", "com.Talvovan.speed.meter."}) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static void printNotification(Notification n) {
        System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A notification with its own layout shows the texts of that layout.
        if (n.contentView != null) {
            Context context = RuntimeEnvironment.getApplication();
            // Inflates the RemoteViews into a new view under a throwaway FrameLayout parent, so
            // its texts can be walked like any view tree.
            printTexts(n.contentView.apply(context, new android.widget.FrameLayout(context)));
        }
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so nothing below it is
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View root, String name) throws Exception {
        // A view that was never laid out has zero width or height, and a bitmap cannot be created
        // with that size, so nothing is saved.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The file is named after the component as
        // typed, so a new run replaces the old picture.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
