/*
 * Shows a device's mode screens as a stack of views inside one RelativeLayout, starting with a
 * loading spinner. Only the top view is visible, and the toolbar settings button shows only when
 * one view is on the stack. A back press, from the system or from the toolbar arrow, first asks
 * the presenter to disconnect, then either pops one view or leaves the activity.
 * removeLoadingSpinnerView empties the layout and the stack together. Non-cancelable dialogs
 * report a device not found, with a retry, or a lost connection, which finishes the activity.
 */
package com.component.svara.activities.calima;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.component.svara.R;
import com.component.svara.presenters.ModePresenter;
import com.component.svara.views.LoadingSpinnerView;
import com.selvitia.utils.utils.SDKResourceHelper;

import java.util.Stack;

import nucleus.factory.RequiresPresenter;

@RequiresPresenter(ModePresenter.class)
public class ModeActivity extends BaseActivity<ModePresenter> {

    /**
     * Views in push order, and each one is also a child of mRootLayout; the two are changed
     * together so that removing a view keeps them in step.
     */
    private final Stack<View> mBackStack = new Stack<>();
    private RelativeLayout mRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_mode);

        // mRootLayout is looked up on every creation, including a state restore, because the other
        // methods dereference it.
        mShouldUseEventBus = false;
        Drawable upArrow = SDKResourceHelper.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP paints the tint colour over only the arrow's opaque pixels, so it keeps its
        // shape and changes colour.
        upArrow.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);
        // The toolbar arrow goes through onBackPressed, so it also disconnects and then pops or
        // finishes just as the system back does.
        setupToolbar(upArrow, v -> onBackPressed());
        mRootLayout = findViewById(R.id.multi_mode_content_frame);
        // The spinner becomes the first and only stack entry, so updateActionBarButton shows the
        // settings button.
        addViewWithBackStack(new LoadingSpinnerView(this));
    }

    public void removeLoadingSpinnerView() {
        // The stack is left empty and updateActionBarButton is not called, so the next
        // addViewWithBackStack hides nothing and sets the button from the new size.
        mRootLayout.removeAllViews();
        mBackStack.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        super.getCenterLogo().setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The logo is hidden on stop as well as on start.
        super.getCenterLogo().setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Disconnect runs on every back press, even one that only pops a sub-screen.
        if (getPresenter() != null) {
            getPresenter().disconnect();
        }

        // With two views stacked, the top one is removed and popped and the remaining one is shown
        // again; the size is then 1, so settings reappear. With one view or none, the activity
        // handles back as usual.
        if (mBackStack.size() > 1) {
            // The top view is removed from the layout before pop, because peek is how it is found.
            mRootLayout.removeView(mBackStack.peek());
            mBackStack.pop();
            mBackStack.peek().setVisibility(View.VISIBLE);
            updateActionBarButton();
        } else {
            super.onBackPressed();
        }
    }

    private void addViewWithBackStack(View v) {
        // Guarded because peek on an empty Stack throws EmptyStackException.
        if (!mBackStack.isEmpty()) {
            mBackStack.peek().setVisibility(View.GONE);
        }
        mBackStack.add(v);
        mRootLayout.addView(v);
        updateActionBarButton();
    }

    private void updateActionBarButton() {
        // More than one entry means a sub-screen is open over the first view, so settings are
        // hidden there.
        if (mBackStack.size() > 1) {
            hideToolbarSettings();
        } else {
            showToolbarSettings();
        }
    }

    public void setToolBarTitle(String deviceName) {
        super.getToolbar().setTitleTextColor(SDKResourceHelper.getColor(this, R.color.white));
        super.getToolbar().setTitle(deviceName);
    }

    public void deviceNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside it, so the user must retry through the
        // presenter's connectToDevice or cancel through onBackPressed.
        builder.setMessage(R.string.device_not_found_message)
                .setPositiveButton(R.string.device_not_found_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (getPresenter() != null) {
                            getPresenter().connectToDevice();
                        }
                    }
                })
                .setNegativeButton(R.string.device_not_found_cancel, (dialog, id) -> onBackPressed())
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Buttons are fetched after show(), because an AlertDialog builds its buttons only when it
        // is shown and getButton returns null before that.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
        negativeButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        negativeButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }

    /**
     * OK dismisses the dialog and finishes the activity directly, without the presenter disconnect
     * that onBackPressed does.
     */
    @Override
    public void connectionLost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.connection_was_lost)
                .setPositiveButton(R.string.simple_ok, (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        //set button color
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));

    }
}
