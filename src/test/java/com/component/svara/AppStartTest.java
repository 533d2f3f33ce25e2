/*
 * Checks the first launch under Robolectric: the launcher finishes itself and records a start of
 * StartActivity, which is then built from that intent and checked for its title, description and
 * two buttons. FreshApp clears the app's static state after each test, so another test's data does
 * not change what the launcher sees.
 */
package com.component.svara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selvitia.wrapper.R;
import com.selvitia.wrapper.activity.DeviceListActivity;
import com.selvitia.wrapper.activity.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Test
    public void launcherWithEmptyStoreOpensStartScreen() {
        ActivityController<DeviceListActivity> launcher = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // Runs work posted to the main looper, so anything the launcher posted has run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.get().isFinishing());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records a started activity but does not launch it, so the start screen is
        // built here from the captured intent.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();

        assertEquals("Welcome to Svara", ((TextView) start.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("This guide helps you add your Svara Ventilation fans.",
                ((TextView) start.findViewById(R.id.textViewDescription)).getText().toString());
        // isShown also needs every parent to be visible, so this checks the buttons are really on
        // screen.
        assertTrue(start.findViewById(R.id.startButton).isShown());
        assertTrue(start.findViewById(R.id.professionalInstallationButton).isShown());
    }
}
