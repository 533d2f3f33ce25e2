/*
 * Runs the welcome screen, where the user starts setup either as an end user or as a commissioner.
 * onCreate binds the views, fills the title and description from format strings, and wires the two
 * buttons to startSetup with different user types. startSetup opens the selection screen with
 * request code 0. onActivityResult reacts only to that code with RESULT_OK: it records that the
 * start screen was closed, opens the device list, passes the result back to this activity's own
 * caller and finishes.
 */
package com.selvitia.wrapper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvitia.module.business.enums.UserType;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.R;

import java.util.Locale;

/**
 * Start screen.
 */
public class StartActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(StartActivity.class);

    @BindView(R.id.textViewTitle)
    protected TextView mTitleTextView;

    @BindView(R.id.textViewDescription)
    protected TextView mDescriptionTextView;

    /**
     * Hands the layout resource to BaseActivity instead of calling setContentView here.
     */
    public StartActivity() {
        super(R.layout.activity_start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must follow super.onCreate and come before the setText calls below; otherwise
        // the two annotated TextView fields are still null.
        super.onCreate(savedInstanceState);

        // Bind butter knife
        ButterKnife.bind(this);
        // The welcome string is a format pattern whose placeholder is filled with the app name,
        // using the device's default locale.
        this.mTitleTextView.setText(String.format(Locale.getDefault(),
            getString(R.string.start_screen_welcome), getString(R.string.app_name)));
        this.mDescriptionTextView.setText(
            String.format(Locale.getDefault(), getString(R.string.start_screen_welcome_guide_text),
                getString(R.string.brand_company_name)));

        // Start setup
        this.setOnClickListener(R.id.startButton,
            view -> this.startSetup(UserType.END_USER));
        // Both buttons go through the same setup path and differ only in the user type that is
        // stored.
        this.setOnClickListener(R.id.professionalInstallationButton,
            view -> this.startSetup(UserType.COMMISSIONER));
    }

    /**
     * The chosen user type is persisted before the selection screen opens; this activity stays on
     * the back stack until the selection screen reports success.
     */
    private void startSetup(final UserType type) {
        SharedPreferencesManager.getInstance().setUserType(type);
        // Request code 0 must stay equal to the value checked in onActivityResult, or a successful
        // selection will not close this screen.
        this.startActivityForResult(new Intent(this.getApplicationContext(), SelectMomentoActivity.class), 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
        // A cancelled or failed selection matches neither condition, so this screen stays open and
        // the user can choose again.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            SharedPreferencesManager.getInstance().setStartScreenClosed(true);
            this.startActivity(DeviceListActivity.class);
            // Passes RESULT_OK on to whichever activity started this one for a result, before
            // finishing.
            this.setResult(resultCode);
            this.finish();
        }
    }
}
