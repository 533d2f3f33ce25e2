/*
 * Shows the device settings: a radio group choosing whether speeds are shown as percent, RPM or
 * LPS, plus buttons to reset mode values, reset or delete the device, and rename it. The chosen
 * unit is stored in SvaraDatabaseStorage as 0, 1 or 2, and each change is also posted as a
 * SelectedUnitChangedEvent. The other actions are only posted as events, and reset values, reset
 * and delete each wait for a Yes in a confirmation dialog. onAttachedToWindow reads the stored
 * unit back into the group, and that check goes through the listener installed in init.
 */
package com.component.svara.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.component.svara.R;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.DeleteEvent;
import com.component.svara.events.ResetEvent;
import com.component.svara.events.ResetValuesEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.views.BaseView;

import org.greenrobot.eventbus.EventBus;

/**
 * DeviceSettingsView that handles the display of the device settings.
 */

public class DeviceSettingsView extends BaseView {


    // RadioButton for displaying "Show percentage"
    @BindView(R.id.show_percentage)
    protected RadioButton mShowUnitsRadioButton;

    // RadioButton for displaying "Show RPM"
    @BindView(R.id.show_rpm)
    protected RadioButton mShowRpmRadioButton;

    // RadioButton for displaying "Show LPS"
    @BindView(R.id.show_lps)
    protected RadioButton mShowLpsRadioButton;

    // RadioGroup for RadioButtons for displaying units
    @BindView(R.id.units_radio_group)
    protected RadioGroup mUnitsRadioGroup;

    public DeviceSettingsView(Context context) {
        super(context);
    }

    public DeviceSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {

        mContext = context;

        mRootView = inflate(context, R.layout.device_settings_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        setRootView(mRootView);

        // Each radio button gets its own drawable from setupRadioButtonDrawable.
        mShowUnitsRadioButton.setButtonDrawable(setupRadioButtonDrawable());
        mShowRpmRadioButton.setButtonDrawable(setupRadioButtonDrawable());
        mShowLpsRadioButton.setButtonDrawable(setupRadioButtonDrawable());

        mUnitsRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {

            // 0 = percent, 1 = RPM, 2 = LPS
            int selectedUnit;

            // Any id other than RPM or LPS maps to 0, the percent unit. This includes the -1 a
            // RadioGroup reports when nothing is checked.
            if(i == R.id.show_rpm) {
                selectedUnit = 1;
            } else if(i == R.id.show_lps) {
                selectedUnit = 2;
            } else {
                selectedUnit = 0;
            }

            // The event is posted before the unit is stored, so a subscriber that runs at once and
            // reads storage may still see the previous unit.
            EventBus.getDefault().post(new SelectedUnitChangedEvent(selectedUnit));

            SvaraDatabaseStorage.getInstance(mContext).setActiveUnit(selectedUnit);
        });
    }

    /**
     * Fetches a new drawable on each call and tints it with colorAccent. SRC_ATOP colours only its
     * opaque pixels.
     */
    private Drawable setupRadioButtonDrawable() {
        Drawable drawable = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);
        drawable.setColorFilter(SDKResourceHelper.getColor(getContext(), R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    @Override
    protected void onAttachedToWindow() {
        // RadioGroup.check fires the listener only when the selection changes. On first attach it
        // therefore re-posts the event and stores the same unit again, while a later attach with
        // that unit already checked does nothing. A stored value outside 0 to 2 leaves the group
        // as it is.
        int unit = SvaraDatabaseStorage.getInstance(mContext).getActiveUnit();

        switch (unit) {

            case 0:
                mUnitsRadioGroup.check(R.id.show_percentage);
                break;

            case 1:
                mUnitsRadioGroup.check(R.id.show_rpm);
                break;

            case 2:
                mUnitsRadioGroup.check(R.id.show_lps);
                break;
        }

        super.onAttachedToWindow();
    }

    //region Touch listeners

    @OnClick(R.id.device_settings_reset_values_button)
    public void onResetValuesButtonClick() {

        // Yes posts ResetValuesEvent and No just dismisses. Because setCancelable is false,
        // neither the back press nor a tap outside closes the dialog, so one of the two buttons
        // must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.are_you_sure_you_want_to_reset_mode_values);
        builder.setPositiveButton(R.string.simple_yes, (dialog, id) ->
                EventBus.getDefault().post(new ResetValuesEvent()))
                .setNegativeButton(R.string.simple_no, (dialog, id) -> dialog.dismiss())
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons are fetched only after show(), because AlertDialog creates them when it is
        // shown and getButton returns null before that.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));

        negativeButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        negativeButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));

    }

    @OnClick(R.id.device_settings_reset_button)
    public void onResetButtonClick() {

        // Same confirm-then-post pattern as the reset values dialog, posting ResetEvent on Yes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.are_you_sure_you_want_to_reset_device);
        builder.setPositiveButton(R.string.simple_yes, (dialog, id) ->
                EventBus.getDefault().post(new ResetEvent()))
                .setNegativeButton(R.string.simple_no, (dialog, id) -> dialog.dismiss())
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));

        negativeButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        negativeButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }

    @OnClick(R.id.device_settings_delete_button)
    public void onDeleteButtonClick() {

        // Same pattern again, posting DeleteEvent on Yes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.are_you_sure_you_want_to_delete_device);
        builder.setPositiveButton(R.string.simple_yes, (dialog, id) -> {
            EventBus.getDefault().post(new DeleteEvent());
        })
                .setNegativeButton(R.string.simple_no, (dialog, id) -> {
                    dialog.dismiss();
                })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        positiveButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));

        negativeButton.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        negativeButton.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }

    @OnClick(R.id.device_settings_change_name_button)
    public void onChangeNameClick() {
        // Renaming has no confirmation; only the event is posted, for a subscriber to act on.
        EventBus.getDefault().post(new ChangeNameClickedEvent());
    }

    //endregion
}
