/*
 * Base activity that places each subclass layout inside a shared frame with a toolbar. It offers
 * launch helpers that log failures instead of throwing, and it holds back Runnables requested
 * while the activity is paused until the next onResume. Subclasses pass their layout id to the
 * constructor. onCreate inflates that layout into the activityContent container and creates the
 * AlertManager used by the no-connection dialogs.
 */
package com.selvitia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_ADD_DEVICE = 0;

    /**
     * This layout is inflated into the activityContent container in onCreate. Calling
     * setContentView again would replace the toolbar frame.
     */
    protected final int layoutId;
    protected Toolbar toolbar;
    protected AlertManager alertManager;
    private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * True only between onResume and onPause. It decides whether requestStateChange runs a task
     * now or queues it.
     */
    private boolean mVisible;
    /**
     * Tasks queued while the activity is not visible. They run in arrival order and are cleared on
     * the next onResume.
     */
    private final List<Runnable> pendingStateChangeRequests = new ArrayList<>();

    protected BaseActivity(final int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Catches any exception, not just ActivityNotFoundException, and only logs it, so the caller
     * gets no sign that nothing started.
     */
    public static void startActivitySafely(final Context context, final Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "startActivitySafely", e);
        }
    }

    public static void openWifiSettings(final Context context) {
        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        toolbar = findViewById(R.id.pax_toolbar_top);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called. This
        // hides the default title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final ViewGroup content = findViewById(R.id.activityContent);
        // attachToRoot true adds the subclass layout directly as children of the container.
        getLayoutInflater().inflate(layoutId, content, true);
        alertManager = new AlertManager(this);
    }

    public void startActivity(Class<? extends Activity> activityClass) {
        try {
            startActivity(new Intent(this, activityClass));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivityForResult", e);
        }
    }

    public void startActivityForResult(Class<? extends Activity> activityClass, int code) {
        try {
            startActivityForResult(new Intent(this, activityClass), code);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivityForResult", e);
        }
    }

    public void setOnClickListener(int resId, View.OnClickListener onClickListener) {
        // Throws NullPointerException if resId is not found in the current view hierarchy.
        findViewById(resId).setOnClickListener(onClickListener);
    }

    public void setupToolbar(Drawable leftDrawable, View.OnClickListener listener) {
        toolbar.setNavigationIcon(leftDrawable);
        toolbar.setNavigationOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the queue runs, so a task that calls requestStateChange runs at
        // once instead of being added to the list being iterated, which would throw
        // ConcurrentModificationException.
        mVisible = true;

        // Run the state change requests that arrived while this activity wasn't in the foreground.
        for (Runnable stateChangeRequest : pendingStateChangeRequests) {
            stateChangeRequest.run();
        }
        pendingStateChangeRequests.clear();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so any request arriving from here on is
        // queued.
        mVisible = false;
        super.onPause();
    }

    /**
     * Neither the list nor the flag is synchronized, so calls are expected on the main thread, the
     * same thread onResume runs on.
     */
    public void requestStateChange(final Runnable stateChangeRequest) {
        if (mVisible) {
            // Handle the state change request immediately since the activity is already visible.
            stateChangeRequest.run();
        } else {
            pendingStateChangeRequests.add(stateChangeRequest);
        }
    }

    /**
     * Shows "no internet connection" alert dialog.
     *
     * @param titleId   id of the title
     * @param messageId id of the message
     */
    protected void showNoConnectionAlertDialog(final int titleId, final int messageId) {
        // A null listener means nothing extra runs when the dialog is dismissed.
        showNoConnectionAlertDialog(titleId, messageId, null);
    }

    /**
     * Shows "no internet connection" alert dialog.
     *
     * @param titleId       id of the title
     * @param messageId     id of the message
     * @param listener      listens for dismiss event
     */
    protected void showNoConnectionAlertDialog(final int titleId, final int messageId,
                                               final AlertManager.OnAlertViewDismissListener listener) {
        // alertManager is null before onCreate, and in that case the dialog is skipped without
        // notice.
        if (alertManager != null) {
            alertManager.showAlertDialog(getString(titleId), getString(messageId), listener);
        }
    }
}
