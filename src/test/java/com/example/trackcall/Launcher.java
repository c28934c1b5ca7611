/*
 * A Robolectric run that starts the app's launcher screen and prints what it shows, and then does
 * the same for each screen that the launch started. show builds and sets up the activity, gives
 * background loads time to finish, and passes the window's root view to print. print walks the
 * view tree depth first and prints each visible TextView's text, or its hint when the text is
 * empty.
 */
package com.example.trackcall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Wait;

/**
 * The start (not a test: Surefire runs it only when asked, see README): Robolectric creates the
 * application and the launcher activity from the manifest, and this prints what each screen that
 * opens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The launch intent comes from the launcher entry in the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        // Wait.started drains the activities started so far, so each one is shown once; intents
        // without a component class are skipped.
        for (Intent opened : Wait.started()) {
            if (opened.getComponent() != null) show(opened);
        }
    }

    public static void show(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so its view tree
        // exists before it is printed.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // lets the lists load from the database
        Thread.sleep(500);
        // A condition that is always true idles the main looper once, which delivers the results
        // that were posted to it.
        Wait.until(() -> true);
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    public static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so the walk stops here and does not visit its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
