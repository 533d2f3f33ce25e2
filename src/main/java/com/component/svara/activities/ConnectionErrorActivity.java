/*
 * Error screen that shows the connection error layout and inherits BaseActivity's Bluetooth and
 * location checks on resume. On a fresh start it loads the cancel drawable and tints it with the
 * global tint color.
 */
package com.component.svara.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.component.svara.R;
import com.selvitia.utils.utils.SDKResourceHelper;

public class ConnectionErrorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the content view also binds ButterKnife fields through the base class.
        setContentView(R.layout.activity_connection_error);

        // The tinting runs only on a fresh creation, not when state is restored.
        if (savedInstanceState == null) {
            Drawable icon = SDKResourceHelper.getDrawable(this, R.drawable.cancel);
            icon.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
