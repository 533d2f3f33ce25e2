/*
 * Builds the Calima connection-error screen directly under Robolectric, checks the text of its
 * fourth tip, and checks that clicking the toolbar's last child finishes the screen.
 */
package com.component.svara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.component.svara.FreshApp;
import com.component.svara.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionErrorActivityTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    @Test
    public void calimaErrorScreenShowsTipsAndClosesByItsCancelButton() {
        // The screen is named in full because it lives in the calima subpackage, not in this
        // test's package.
        com.component.svara.activities.calima.ConnectionErrorActivity screen =
                Robolectric.buildActivity(com.component.svara.activities.calima.ConnectionErrorActivity.class).setup().get();

        assertEquals("Still no luck? Contact Svara Ventilation support.",
                ((TextView) screen.findViewById(R.id.intro_view_fourth_tip)).getText().toString());
        Toolbar toolbar = screen.findViewById(R.id.pax_toolbar_top);
        // The cancel button is found by position alone, as the toolbar's last child. Robolectric
        // does not destroy a finishing activity by itself, so the test checks isFinishing.
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        assertTrue(screen.isFinishing());
    }
}
