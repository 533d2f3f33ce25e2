/*
 * Shows ChangeDeviceNameDialog from a Host activity and drives it through the AlertDialog it
 * builds. The old name is prefilled, the text field is capped, and the positive button passes the
 * name to the host through GenericCallbackWithString and dismisses the dialog. The second test
 * shows that OK also cuts a name by its byte count rather than its character count.
 */
package com.selvitia.utils.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.component.svara.FreshApp;
import com.selvitia.utils.R;
import com.selvitia.utils.listeners.GenericCallbackWithString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceNameDialogTest {
    @Rule
    public final FreshApp mFreshApp = new FreshApp();

    /** A screen that renames its fan, as the mode screens do. */
    public static class Host extends AppCompatActivity implements GenericCallbackWithString {
        String mNewName;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the AppCompat theme is in effect when
            // the activity and its dialogs are built.
            setTheme(com.component.svara.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void callback(String value) {
            // Keeps whatever the dialog passes back, so the test can read it after the click.
            mNewName = value;
        }
    }

    @Test
    public void dialogIsPrefilledLimitedAndHandsNewNameToHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ChangeDeviceNameDialog dialog = new ChangeDeviceNameDialog();
        dialog.setOldName("Kitchen");
        dialog.show(host.getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
        // show() only commits a fragment transaction, which runs later on the main looper; idling
        // runs it, so getDialog() then returns the built dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        EditText name = shown.findViewById(R.id.device_name_edit_text);
        assertEquals("Kitchen", name.getText().toString());
        name.setText("Kitchen ceiling fan");
        // Setting 19 characters leaves 16, so the field holds "Kitchen ceiling " with its trailing
        // space.
        assertEquals("Kitchen ceiling ", name.getText().toString());

        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kitchen ceiling ", host.mNewName);
        // The positive click both delivers the name and dismisses the dialog.
        assertFalse(shown.isShowing());
    }

    @Test
    public void okHandsOnANameCutToTheDeviceByteLimit() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ChangeDeviceNameDialog dialog = new ChangeDeviceNameDialog();
        dialog.show(host.getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        // 12 two-byte characters make 24 bytes; the device takes 16.
        ((EditText) shown.findViewById(R.id.device_name_edit_text)).setText("\u00e9".repeat(12));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sixteen bytes hold eight of the two-byte characters, so only eight are handed on,
        // although the text typed has twelve.
        assertEquals("\u00e9".repeat(8), host.mNewName);
    }
}
