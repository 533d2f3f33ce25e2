/*
 * Opens the launcher under Robolectric; if it finished and recorded a start of another screen,
 * that screen is built from the recorded intent. The class name of the screen reached is printed,
 * then its view tree, one view per line, indented two spaces per level, with the view's id entry
 * name and any TextView text.
 */
package com.component.svara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test (the name does not match surefire's patterns): the "run the app" entry, see RunApp.
 * Starts the launcher, follows the screen it opens, and prints the screen's view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only one hop is followed: a screen that itself forwards again is printed as it is.
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        // GONE views are skipped with their whole subtree; INVISIBLE views are still printed.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
