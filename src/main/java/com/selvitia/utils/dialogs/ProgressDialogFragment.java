/*
 * Shows a progress spinner as a dialog the user cannot dismiss, and removes it through the static
 * hide, which looks it up by its fragment tag. No layout resource is involved; the content is a
 * plain ProgressBar.
 */
package com.selvitia.utils.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A spinner that the user cannot cancel, shown under the tag "ProgressDialogFragment".
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String TAG = "ProgressDialogFragment";

    public ProgressDialogFragment() {
        // With this off, the back key and taps outside do not close the dialog; only hide or an
        // explicit dismiss does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }

    public static void hide(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // instanceof is false for null, so hide does nothing when no such fragment is present.
        // dismissAllowingStateLoss also works after the host's state has been saved.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
