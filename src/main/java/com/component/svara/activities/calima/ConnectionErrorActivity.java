/*
 * Error screen built on the calima BaseActivity that shows the connection error layout. On a fresh
 * start it sets a tinted cancel icon as the toolbar navigation. Tapping the icon runs
 * onBackPressed, which this class does not override.
 */
package com.component.svara.activities.calima;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.component.svara.R;
import com.selvitia.utils.utils.SDKResourceHelper;

public class ConnectionErrorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_error);

        // Skipped when state is restored, so the toolbar icon is set only on a fresh creation.
        if (savedInstanceState == null) {
            Drawable icon = SDKResourceHelper.getDrawable(this, R.drawable.cancel);
            icon.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
            // Needs the error layout to contain the toolbar views, because setupToolbar uses
            // getToolbar's result directly.
            setupToolbar(icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
