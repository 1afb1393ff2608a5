/*
 * Starts the local servers, then launches whatever activity the manifest names as the launcher,
 * the way the system would. It then prints the text of every visible view. It checks nothing; it
 * only shows on the console which screen the app opens to and what that screen shows.
 */
package com.zenlevex.cloud.sign;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: runs the stand-ins on 127.0.0.1 and launches the app as Android would, the
 * Application and the manifest's launcher activity created by Robolectric, then prints what the
 * screen shows. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        System.out.println("signing server on port " + StandIns.server.getPort() + ", push relay on port " + StandIns.relay.getPort());
        // The launcher is looked up by package rather than named, so a change to the manifest
        // changes what starts.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loads the component's class by name so buildActivity can create it; asSubclass throws if
        // it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible in order.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The welcome screen shows its buttons 200 ms after it starts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE, whether INVISIBLE or GONE, is
     * skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed, so Buttons and EditTexts are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The same indent is passed down, so every printed line has the same indent
                // whatever its depth.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
