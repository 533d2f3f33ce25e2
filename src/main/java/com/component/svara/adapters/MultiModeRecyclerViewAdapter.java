/*
 * Fills a RecyclerView of settings rows from a list of Item objects, all drawn from one inflated
 * layout whose parts are shown or hidden according to each item's ITEM_TYPE. onBindViewHolder
 * builds a new SwitchCompat for switch rows, fills the time or level spinners from array
 * resources, and wires the info icon to a one-button dialog. Toggling a time or level row's switch
 * posts an event on the default EventBus, swaps the spinners between accent and disabled item
 * layouts, restores their selections and then calls the item's own checked listener. Row taps
 * travel from ViewHolder.onClick through an adapter-made position listener to the tapped Item's
 * OnItemClickListener, and mUnit, set through updateUnit, decides how link rows format their fan
 * speed.
 */
package com.component.svara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.R;
import com.component.svara.events.AutomaticCyclesCheckedEvent;
import com.component.svara.events.SilentHoursCheckedEvent;
import com.component.svara.utils.FanSpeedUtils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused"})
public class MultiModeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Used for resources, for the themed contexts of new switches and for AlertDialog.Builder, so
    // it has to be a context that can show a dialog, such as an Activity.
    private final Context mContext;
    // Left at the int default of 0 until updateUnit is called, so link rows show percent at first.
    private int mUnit; // 0 = %, 1 = RPM, 2 = LPS
    // Holds the caller's list by reference, with no copy; getItemCount and every bind read it
    // directly, so changes to it need a notify call before the list is shown again.
    private List<Item> mDataSet;
    // Given in dp and converted to pixels on every bind; used both as margins and as padding of
    // the switch.
    private static final int MARGIN_LEFT = 25;
    private static final int MARGIN_RIGHT = 15;

    // Only stores the context and the list; mUnit keeps its default until updateUnit runs.
    public MultiModeRecyclerViewAdapter(Context context, List<Item> objects) {
        mContext = context;
        mDataSet = objects;
    }

    // Swaps the list reference and rebinds every row, since notifyDataSetChanged gives no detail
    // of which rows changed.
    public void updateDataSet(List<Item> mDataSet) {
        this.mDataSet = mDataSet;
        notifyDataSetChanged();
    }

    // The unit only affects SETTING_LINK text, but every row is rebound so visible link rows pick
    // up the new format.
    public void updateUnit(int unit) {
        this.mUnit = unit;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multi_mode_view_item, parent, false);
        // Turns a holder position into the Item at that position, so one listener object per
        // holder works however often it is rebound.
        OnViewHolderClickListener onClickListener = new OnViewHolderClickListener() {
            @Override
            public void onItemClick(int position) {
                // getAdapterPosition gives -1 while the holder has no position, and the list may
                // have been replaced by a shorter one, so such taps are dropped instead of failing
                // in get.
                if (position < 0 || position >= mDataSet.size()) {
                    return;
                }
                Item item = mDataSet.get(position);

                // Items built with a null click listener simply ignore taps.
                if (item.onItemClickListener != null) {
                    item.onItemClickListener.onItemClick();
                }
            }
        };

        return new ViewHolder(itemView, onClickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // position must be below mDataSet.size(); a null element is allowed and leaves the
        // recycled holder as it was.
        final Item item = mDataSet.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The float results are truncated by the int casts, e.g. 25 dp at 2.5 pixels per dp
        // becomes 62 pixels.
        int mMarginLeft = (int) ScreenUtils.convertDpToPixel(mContext.getResources(), MARGIN_LEFT);
        int mMarginRight = (int) ScreenUtils.convertDpToPixel(mContext.getResources(), MARGIN_RIGHT);
        // One LayoutParams object per bind, given to the switch created in the branch below; it is
        // never shared across binds.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mMarginLeft, 0, mMarginRight, 0);
        // A null item or null type skips every branch and the night-mode filter, so the holder
        // keeps whatever the last bind left in it.
        if (item != null && item.type != null) {
            ContextThemeWrapper themedContext;

            switch (item.type) {
                case SECTION_SWITCH:
                    viewHolder.timeSpinnerFrame.setVisibility(View.GONE);
                    viewHolder.levelSpinnerFrame.setVisibility(View.GONE);

                    viewHolder.imageView.setImageResource(item.imageResourceId);
                    viewHolder.imageView.setVisibility(View.VISIBLE);

                    // A recycled holder may still hold a switch from an earlier bind; it is
                    // removed and a new one built, so no old listener or tag survives the reuse.
                    viewHolder.switchFrame.removeAllViews();
                    // The switch is built on a context wrapped with SwitchTheme, so it takes that
                    // style rather than the activity's.
                    themedContext = new ContextThemeWrapper(mContext, R.style.SwitchTheme);
                    viewHolder.itemSwitch = new SwitchCompat(themedContext);
                    viewHolder.itemSwitch.setLayoutParams(layoutParams);
                    viewHolder.itemSwitch.setPadding(mMarginLeft, 0, mMarginRight, 0);
                    // The state is set while the new switch has no listener yet, so binding never
                    // fires the item's listener; taps afterwards go straight to it, with no
                    // EventBus post.
                    viewHolder.itemSwitch.setChecked(item.switchActivated);
                    viewHolder.itemSwitch.setOnCheckedChangeListener(item.onCheckedChangeListener);
                    viewHolder.switchFrame.addView(viewHolder.itemSwitch);
                    viewHolder.itemSwitch.setVisibility(View.VISIBLE);

                    // Every branch sets itemPadder padding, because SECTION_LEVEL_SELECT adds
                    // bottom padding that would otherwise stay on a recycled holder.
                    viewHolder.itemPadder.setPadding(0, 0, 0, 0);

                    viewHolder.textViewRight.setVisibility(View.GONE);

                    viewHolder.textView.setText(item.text);

                    viewHolder.rightFrame.setVisibility(View.VISIBLE);
                    viewHolder.infoImageView.setVisibility(View.VISIBLE);
                    // SRC_ATOP tints only the drawn pixels of the icon with the grey color.
                    viewHolder.infoImageView.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    // A new click listener replaces any earlier one on each bind, so the icon
                    // opens the dialog that matches this row's type.
                    viewHolder.infoImageView.setOnClickListener((v) -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // The message resource is formatted with two other string resources as its
                        // arguments; the positive button has a null listener, so it only closes
                        // the dialog, and setCancelable(false) stops back presses and outside taps
                        // from closing it.
                        builder.setMessage(mContext.getResources().getString(R.string.sensor_information_text, mContext.getResources().getString(R.string.brand_company_name), mContext.getResources().getString(R.string.brand_calima_name)))
                                .setPositiveButton(mContext.getString(R.string.simple_ok), null)
                                .setCancelable(false);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // getButton returns the button only once the dialog has been shown, so its
                        // colors are set after show().
                        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        buttonPositive.setBackgroundColor(mContext.getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
                        buttonPositive.setTextColor(mContext.getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
                    });

                    break;
                // A plain row with icon and text; both spinner frames, the right frame and the
                // info icon are hidden, and the switch frame is emptied.
                case SECTION_NO_SWITCH:
                    viewHolder.timeSpinnerFrame.setVisibility(View.GONE);
                    viewHolder.levelSpinnerFrame.setVisibility(View.GONE);

                    viewHolder.imageView.setImageResource(item.imageResourceId);
                    viewHolder.imageView.setVisibility(View.VISIBLE);

                    viewHolder.textViewRight.setVisibility(View.GONE);

                    viewHolder.switchFrame.removeAllViews();

                    viewHolder.textView.setText(item.text);
                    viewHolder.itemPadder.setPadding(0, 0, 0, 0);

                    viewHolder.rightFrame.setVisibility(View.GONE);
                    viewHolder.infoImageView.setVisibility(View.GONE);

                    break;
                case SECTION_TIME_SELECT:
                    // Only the time spinner frame is shown; the level frame is hidden for this
                    // type.
                    viewHolder.timeSpinnerFrame.setVisibility(View.VISIBLE);
                    viewHolder.levelSpinnerFrame.setVisibility(View.GONE);

                    viewHolder.imageView.setImageResource(item.imageResourceId);
                    viewHolder.imageView.setVisibility(View.VISIBLE);

                    viewHolder.switchFrame.removeAllViews();
                    themedContext = new ContextThemeWrapper(mContext, R.style.SwitchTheme);
                    viewHolder.itemSwitch = new SwitchCompat(themedContext);
                    viewHolder.itemSwitch.setLayoutParams(layoutParams);
                    viewHolder.itemSwitch.setPadding(mMarginLeft, 0, mMarginRight, 0);
                    viewHolder.switchFrame.addView(viewHolder.itemSwitch);
                    viewHolder.itemSwitch.setVisibility(View.VISIBLE);

                    viewHolder.textViewRight.setVisibility(View.GONE);

                    // The from and to spinners each get their own adapter instance, both over
                    // time_picker_array with the accent item layout.
                    ArrayAdapter<CharSequence> timeFromAdapter = ArrayAdapter
                            .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_accent);
                    timeFromAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    viewHolder.timeFromSpinner.setAdapter(timeFromAdapter);
                    ArrayAdapter<CharSequence> timeToAdapter = ArrayAdapter
                            .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_accent);
                    timeToAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    viewHolder.timeToSpinner.setAdapter(timeToAdapter);

                    // As in the plain switch row, the state is set before any listener is
                    // attached, so no event is posted and no item listener is called while
                    // binding.
                    viewHolder.itemSwitch.setChecked(item.switchActivated);
                    if (item.switchActivated) {
                        viewHolder.timeToSpinner.setEnabled(true);
                        viewHolder.timeFromSpinner.setEnabled(true);
                    } else {
                        // set disabled adapters
                        viewHolder.timeToSpinner.setEnabled(false);
                        viewHolder.timeFromSpinner.setEnabled(false);
                        // When the switch is off, the accent adapters just set are replaced by
                        // ones using spinner_item_disabled, so the collapsed spinner text takes
                        // the disabled look as well as being disabled.
                        ArrayAdapter<CharSequence> disabledTimeFromAdapter = ArrayAdapter
                                .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_disabled);
                        disabledTimeFromAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        viewHolder.timeFromSpinner.setAdapter(disabledTimeFromAdapter);
                        ArrayAdapter<CharSequence> disabledTimeToAdapter = ArrayAdapter
                                .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_disabled);
                        disabledTimeToAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        viewHolder.timeToSpinner.setAdapter(disabledTimeToAdapter);
                    }
                    // The tag keeps the selection because setAdapter in the checked listener
                    // resets the spinner. The listener stores the current choice in the tag and
                    // reads it back to restore the choice after swapping the adapter.
                    viewHolder.timeFromSpinner.setTag(item.timeFromSelection);
                    // Each selection index has to lie within time_picker_array, since it is used
                    // both here and when the tag is read back after a toggle.
                    viewHolder.timeFromSpinner.setSelection(item.timeFromSelection);
                    viewHolder.timeToSpinner.setTag(item.timeToSelection);
                    viewHolder.timeToSpinner.setSelection(item.timeToSelection);
                    // The item's selection listeners are attached after the stored selections are
                    // set.
                    viewHolder.timeFromSpinner.setOnItemSelectedListener(item.onTimeFromItemSelectedListener);
                    viewHolder.timeToSpinner.setOnItemSelectedListener(item.onTimeToItemSelectedListener);
                    // This listener runs only on later user toggles, since the switch is new and
                    // was already set above.
                    viewHolder.itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The event goes out before the spinners are rebuilt and before the
                            // item's own listener is called.
                            EventBus.getDefault().post(new SilentHoursCheckedEvent(isChecked));

                            // The holder comes from the switch's tag, set once this listener is
                            // attached, so the spinners of the holder that owns this switch are
                            // the ones changed.
                            ViewHolder parentHolder = (ViewHolder) buttonView.getTag();
                            // The positions the user has now are saved first, because setAdapter
                            // below resets the spinner; e.g. from at 3 and to at 7 are put back as
                            // 3 and 7 after the swap.
                            parentHolder.timeFromSpinner.setTag(parentHolder.timeFromSpinner.getSelectedItemPosition());
                            parentHolder.timeToSpinner.setTag(parentHolder.timeToSpinner.getSelectedItemPosition());
                            if (isChecked) {
                                // set enabled adapters
                                parentHolder.timeToSpinner.setEnabled(true);
                                parentHolder.timeFromSpinner.setEnabled(true);
                                ArrayAdapter<CharSequence> timeFromAdapter = ArrayAdapter
                                        .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_accent);
                                timeFromAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                parentHolder.timeFromSpinner.setAdapter(timeFromAdapter);
                                ArrayAdapter<CharSequence> timeToAdapter = ArrayAdapter
                                        .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_accent);
                                timeToAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                parentHolder.timeToSpinner.setAdapter(timeToAdapter);
                            } else {
                                // set disabled adapters
                                parentHolder.timeToSpinner.setEnabled(false);
                                parentHolder.timeFromSpinner.setEnabled(false);
                                ArrayAdapter<CharSequence> disabledTimeFromAdapter = ArrayAdapter
                                        .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_disabled);
                                disabledTimeFromAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                parentHolder.timeFromSpinner.setAdapter(disabledTimeFromAdapter);
                                ArrayAdapter<CharSequence> disabledTimeToAdapter = ArrayAdapter
                                        .createFromResource(mContext, R.array.time_picker_array, R.layout.spinner_item_disabled);
                                disabledTimeToAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                parentHolder.timeToSpinner.setAdapter(disabledTimeToAdapter);
                            }
                            // Each tag holds a boxed int, so these casts unbox an
                            // Integer. Any tag of another type would throw here.
                            parentHolder.timeFromSpinner.setSelection((int) parentHolder.timeFromSpinner.getTag());
                            parentHolder.timeToSpinner.setSelection((int) parentHolder.timeToSpinner.getTag());
                            // Called with no null check, so a SECTION_TIME_SELECT item must be
                            // built with a non-null onCheckedChangeListener.
                            item.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                        }
                    });
                    // Points the switch back to its holder for the listener above; binding
                    // finishes before the user can toggle, so the tag is in place by the first
                    // callback.
                    viewHolder.itemSwitch.setTag(viewHolder);

                    viewHolder.textView.setText(item.text);

                    // Shown for time and level rows and hidden for link rows; the other two types
                    // leave it as the recycled holder had it.
                    viewHolder.coverView.setVisibility(View.VISIBLE);

                    viewHolder.itemPadder.setPadding(0, 0, 0, 0);

                    viewHolder.rightFrame.setVisibility(View.VISIBLE);
                    viewHolder.infoImageView.setVisibility(View.VISIBLE);
                    viewHolder.infoImageView.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    viewHolder.infoImageView.setOnClickListener((v) -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Same one-button dialog as the sensor row, with the silent hours text
                        // formatted with the same two string arguments.
                        builder.setMessage(mContext.getResources().getString(R.string.silent_hours_information_text, mContext.getResources().getString(R.string.brand_company_name), mContext.getResources().getString(R.string.brand_calima_name)))
                                .setPositiveButton(mContext.getString(R.string.simple_ok), null)
                                .setCancelable(false);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        buttonPositive.setBackgroundColor(mContext.getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
                        buttonPositive.setTextColor(mContext.getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
                    });

                    break;
                // Works like the time row, but with one spinner over level_picker_array and
                // AutomaticCyclesCheckedEvent in place of the silent hours event.
                case SECTION_LEVEL_SELECT:
                    viewHolder.timeSpinnerFrame.setVisibility(View.GONE);
                    viewHolder.levelSpinnerFrame.setVisibility(View.VISIBLE);

                    viewHolder.imageView.setImageResource(item.imageResourceId);
                    viewHolder.imageView.setVisibility(View.VISIBLE);

                    viewHolder.switchFrame.removeAllViews();
                    themedContext = new ContextThemeWrapper(mContext, R.style.SwitchTheme);
                    viewHolder.itemSwitch = new SwitchCompat(themedContext);
                    viewHolder.itemSwitch.setLayoutParams(layoutParams);
                    viewHolder.itemSwitch.setPadding(mMarginLeft, 0, mMarginRight, 0);
                    viewHolder.switchFrame.addView(viewHolder.itemSwitch);
                    viewHolder.itemSwitch.setVisibility(View.VISIBLE);

                    viewHolder.textViewRight.setVisibility(View.GONE);

                    ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter
                            .createFromResource(mContext, R.array.level_picker_array, R.layout.spinner_item_accent);
                    levelAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    viewHolder.levelSpinner.setAdapter(levelAdapter);

                    // Set before the listener is attached, so binding posts no event and calls no
                    // item listener.
                    viewHolder.itemSwitch.setChecked(item.switchActivated);
                    if (item.switchActivated) {
                        viewHolder.levelSpinner.setEnabled(true);
                    } else {
                        // set disabled adapters
                        viewHolder.levelSpinner.setEnabled(false);
                        ArrayAdapter<CharSequence> disabledLevelAdapter = ArrayAdapter
                                .createFromResource(mContext, R.array.level_picker_array, R.layout.spinner_item_disabled);
                        disabledLevelAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        viewHolder.levelSpinner.setAdapter(disabledLevelAdapter);
                    }
                    // Stores the level in the tag in the same way the time spinners do, so the
                    // checked listener can restore it after swapping adapters.
                    viewHolder.levelSpinner.setTag(item.levelSelection);
                    viewHolder.levelSpinner.setSelection(item.levelSelection);
                    viewHolder.levelSpinner.setOnItemSelectedListener(item.onLevelItemSelectedListener);

                    viewHolder.itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Posted first, before the level spinner is rebuilt and before the
                            // item's listener runs.
                            EventBus.getDefault().post(new AutomaticCyclesCheckedEvent(isChecked));

                            ViewHolder parentHolder = (ViewHolder) buttonView.getTag();
                            // Saves the current position, since setAdapter below resets the
                            // spinner's selection.
                            parentHolder.levelSpinner.setTag(parentHolder.levelSpinner.getSelectedItemPosition());
                            if (isChecked) {
                                // set enabled adapters
                                parentHolder.levelSpinner.setEnabled(true);
                                ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter
                                        .createFromResource(mContext, R.array.level_picker_array, R.layout.spinner_item_accent);
                                levelAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                parentHolder.levelSpinner.setAdapter(levelAdapter);
                            } else {
                                // set disabled adapters
                                parentHolder.levelSpinner.setEnabled(false);
                                ArrayAdapter<CharSequence> disabledLevelAdapter = ArrayAdapter
                                        .createFromResource(mContext, R.array.level_picker_array, R.layout.spinner_item_disabled);
                                disabledLevelAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                parentHolder.levelSpinner.setAdapter(disabledLevelAdapter);
                            }
                            // The tag holds a boxed int here too, so the cast unboxes an Integer;
                            // levelSelection must fall within level_picker_array.
                            parentHolder.levelSpinner.setSelection((int) parentHolder.levelSpinner.getTag());
                            // Called with no null check, so SECTION_LEVEL_SELECT items need a
                            // non-null onCheckedChangeListener.
                            item.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                        }
                    });
                    viewHolder.itemSwitch.setTag(viewHolder);

                    viewHolder.textView.setText(item.text);

                    viewHolder.coverView.setVisibility(View.VISIBLE);

                    // make padding depending on the screen size
                    int yPadding = (int) (ScreenUtils.getScreenHeight(mContext.getResources()) - ScreenUtils.convertDpToPixel(mContext.getResources(), 500));
                    viewHolder.itemPadder.setPadding(0, 0, 0, yPadding);

                    viewHolder.rightFrame.setVisibility(View.VISIBLE);

                    viewHolder.infoImageView.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.grey), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    viewHolder.infoImageView.setVisibility(View.VISIBLE);
                    // Unlike the other info dialogs, the message is one string resource with no
                    // format arguments.
                    viewHolder.infoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(mContext.getString(R.string.automatic_cycles_alert_info))
                                    .setPositiveButton(mContext.getString(R.string.simple_ok), null)
                                    .setCancelable(false);

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            buttonPositive.setBackgroundColor(mContext.getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
                            buttonPositive.setTextColor(mContext.getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
                        }
                    });

                    break;
                // A link row shows only text and the formatted fan speed on the right; it has no
                // icon, switch, spinner frames or info icon.
                case SETTING_LINK:
                    viewHolder.timeSpinnerFrame.setVisibility(View.GONE);
                    viewHolder.levelSpinnerFrame.setVisibility(View.GONE);

                    viewHolder.imageView.setVisibility(View.GONE);

                    viewHolder.switchFrame.removeAllViews();
                    // Link rows have no switch, so the field is cleared along with the frame.
                    viewHolder.itemSwitch = null;

                    viewHolder.coverView.setVisibility(View.GONE);

                    Drawable linkIconDrawable = mContext.getResources().getDrawable(R.drawable.slider_icon);
                    linkIconDrawable.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);

                    viewHolder.itemPadder.setPadding(0, 0, 0, 0);

                    // Formatted with the adapter's current mUnit, so updateUnit changes this text
                    // on the next bind.
                    viewHolder.textViewRight.setText(getFormattedFanSpeed(item.fanSpeed));
                    viewHolder.textViewRight.setVisibility(View.VISIBLE);

                    viewHolder.textView.setText(item.text);

                    viewHolder.rightFrame.setVisibility(View.GONE);
                    viewHolder.infoImageView.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
            // Runs after every type's branch, so in night mode the icon is tinted with the
            // NEGATIVE matrix even on link rows where it is hidden; outside night mode no filter
            // is set here.
            if (ScreenUtils.IsNightMode(mContext)) {
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(ScreenUtils.NEGATIVE);
                viewHolder.imageView.setColorFilter(colorFilter);
            }
        }
    }

    // Picks the format from mUnit: 1 gives the raw value and the rpm string, e.g. 1200 gives "1200
    // " followed by that string; 2 gives convertToLPS's result and the ls string; 0 gives
    // convertToPercent's result with "%" appended; any other unit gives an empty string.
    private String getFormattedFanSpeed(int fanSpeed) {
        switch (mUnit) {
            case 1: // RPM
                return String.valueOf(fanSpeed) + " " + mContext.getResources().getString(R.string.rpm);
            case 2: // LPS
                return String.valueOf(FanSpeedUtils.convertToLPS(fanSpeed)) + " " + mContext.getResources().getString(R.string.ls);
            case 0: // %
                // The "%" is joined inside the valueOf call, so the string is built by
                // concatenation and valueOf returns it unchanged.
                return String.valueOf(FanSpeedUtils.convertToPercent(fanSpeed) + "%");
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so it changes when updateDataSet swaps the list.
        return mDataSet.size();
    }


    // One row's data; type, icon, text and listeners are fixed, while the switch state, selections
    // and fan speed are public mutable fields that the next bind shows.
    public static class Item {
        public final ITEM_TYPE type;
        public final int imageResourceId;
        public final String text;
        public final int minFanSpeed;
        public final int maxFanSpeed;

        public final OnItemClickListener onItemClickListener;
        /**
         * The adapter reads these but never writes them back, so state the user changes has to be
         * stored by the item's own listeners to survive a rebind.
         */
        public boolean switchActivated;
        public int timeFromSelection;
        public int timeToSelection;
        public int levelSelection;
        public int fanSpeed;
        public final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        public final AdapterView.OnItemSelectedListener onTimeFromItemSelectedListener;
        public final AdapterView.OnItemSelectedListener onTimeToItemSelectedListener;
        public final AdapterView.OnItemSelectedListener onLevelItemSelectedListener;

        /**
         * The int parameters run timeFrom, timeTo, level, fanSpeed, min, max in a row, so callers
         * must keep this order; each type reads only the fields its branch uses.
         */
        public Item(ITEM_TYPE type, int imageResourceId, String text, OnItemClickListener listener, boolean switchActivated, int timeFromSelection, int timeToSelection, int levelSelection, int fanSpeed, int minFanSpeed, int maxFanSpeed, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, AdapterView.OnItemSelectedListener onTimeFromItemSelectedListener, AdapterView.OnItemSelectedListener onTimeToItemSelectedListener, AdapterView.OnItemSelectedListener onLevelItemSelectedListener) {
            this.type = type;
            this.imageResourceId = imageResourceId;
            this.text = text;
            this.onItemClickListener = listener;
            this.switchActivated = switchActivated;
            this.timeFromSelection = timeFromSelection;
            this.timeToSelection = timeToSelection;
            this.levelSelection = levelSelection;
            this.fanSpeed = fanSpeed;
            this.minFanSpeed = minFanSpeed;
            this.maxFanSpeed = maxFanSpeed;
            this.onCheckedChangeListener = onCheckedChangeListener;
            this.onTimeFromItemSelectedListener = onTimeFromItemSelectedListener;
            this.onTimeToItemSelectedListener = onTimeToItemSelectedListener;
            this.onLevelItemSelectedListener = onLevelItemSelectedListener;
        }
    }


    // Inner (non-static) so it belongs to one adapter; it keeps the views of one row layout, and
    // the whole item view forwards its clicks to onClick.
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final OnViewHolderClickListener onClickListener;

        final LinearLayout rightFrame;
        final RelativeLayout coverView;
        final RelativeLayout itemPadder;
        final ImageView imageView;
        final TextView textView;
        final TextView textViewRight;
        final RelativeLayout switchFrame;
        final Spinner timeFromSpinner;
        final Spinner timeToSpinner;
        final Spinner levelSpinner;
        final RelativeLayout timeSpinnerFrame;
        final RelativeLayout levelSpinnerFrame;
        /**
         * Not final because each switch-type bind puts a new SwitchCompat here; SETTING_LINK sets
         * it to null.
         */
        SwitchCompat itemSwitch;
        final FrameLayout itemFrame;
        final RelativeLayout basicFrame;
        final RelativeLayout descriptionFrame;
        final TextView descriptionText;
        final ImageView infoImageView;

        public ViewHolder(View view, OnViewHolderClickListener listener) {
            super(view);
            view.setOnClickListener(this);
            // The layout's root view has to be a FrameLayout, or this cast throws
            // ClassCastException.
            itemFrame = (FrameLayout) view;
            itemPadder = view.findViewById(R.id.item_padder);
            basicFrame = view.findViewById(R.id.basic_frame);
            rightFrame = view.findViewById(R.id.right_frame);
            imageView = view.findViewById(R.id.image_view);
            textView = view.findViewById(R.id.text_view);
            textViewRight = view.findViewById(R.id.text_view_right);
            timeSpinnerFrame = view.findViewById(R.id.time_spinner_frame);
            levelSpinnerFrame = view.findViewById(R.id.level_spinner_frame);
            switchFrame = view.findViewById(R.id.switch_frame);
            timeFromSpinner = view.findViewById(R.id.time_spinner_from);
            coverView = view.findViewById(R.id.cover_view_frame);
            timeToSpinner = view.findViewById(R.id.time_spinner_to);
            levelSpinner = view.findViewById(R.id.level_spinner);
            descriptionFrame = view.findViewById(R.id.section_description_frame);
            descriptionText = view.findViewById(R.id.section_description_text);
            infoImageView = view.findViewById(R.id.info_image_view);

            // Assigned last, after all views are looked up; onClick checks it for null.
            onClickListener = listener;
        }

        /**
         * Passes the holder's current position rather than a bound index, so the adapter's check
         * in onItemClick decides whether a row is still there.
         */
        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    // Position-level callback the adapter makes in onCreateViewHolder; it turns a position into
    // the matching Item.
    public interface OnViewHolderClickListener {
        void onItemClick(int position);
    }

    // Item-level tap callback with no arguments; it is called only if the tapped position still
    // maps to an item.
    public interface OnItemClickListener {
        void onItemClick();
    }

    // Selects which branch of onBindViewHolder lays out a row; values not handled by a case fall
    // to default and change nothing before the night-mode filter.
    public enum ITEM_TYPE {
        SECTION_SWITCH,
        SECTION_NO_SWITCH,
        SECTION_TIME_SELECT,
        SECTION_LEVEL_SELECT,
        SETTING_LINK
    }
}
