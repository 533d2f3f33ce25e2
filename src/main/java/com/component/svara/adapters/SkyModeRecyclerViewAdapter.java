/*
 * Feeds a RecyclerView with settings rows built from a list of Item objects, all inflated from one
 * row layout and reshaped on each bind according to the item's ITEM_TYPE. onBindViewHolder shows
 * or hides the switch, spinners, info icon and right-hand frames per type, and for toggle rows
 * replaces the holder's SwitchCompat with a newly created one on every bind. Row taps go from
 * ViewHolder.onClick to the adapter-level OnViewHolderClickListener, which looks up the item by
 * position and calls the item's own OnItemClickListener. On the time and level rows, a toggle
 * change posts an EventBus event, swaps the spinners between accent and disabled adapters while
 * keeping their selection, and then forwards to the item's listener. updateDataSet and updateUnit
 * replace state and redraw every row, and the unit decides how getFormattedFanSpeed renders a fan
 * speed.
 */
package com.component.svara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.component.zirconia.utils.Constants;
import com.component.zirconia.utils.Utils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SkyModeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context mContext;
    /**
     * Held by reference, not copied. It is replaced wholesale by updateDataSet and read by
     * binding, click handling and getItemCount, so it must never be null.
     */
    private List<Item> mDataSet;
    /**
     * Switch margins and padding in dp; onBindViewHolder converts both to pixels on every bind
     * using the current display metrics.
     */
    private static final int MARGIN_LEFT = 25;
    private static final int MARGIN_RIGHT = 15;
    /**
     * Unit code read by getFormattedFanSpeed: 0 gives a percentage, 1 the raw speed with the rpm
     * string, 2 the convertToLPS value with the ls string, and any other value an empty string. It
     * stays 0 until updateUnit is called.
     */
    private int mUnit;

    public SkyModeRecyclerViewAdapter(Context context, List<Item> dataSet) {
        this.mContext = context;
        this.mDataSet = dataSet;
    }

    /**
     * Swaps in the new list and redraws every row with notifyDataSetChanged, because no per-item
     * diff is computed.
     */
    public void updateDataSet(List<Item> dataSet) {
        this.mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * All rows are redrawn because the unit is only read during binding, through
     * getFormattedFanSpeed.
     */
    public void updateUnit(int unit) {
        this.mUnit = unit;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type uses this one layout, and getItemViewType is not overridden, so a single pool
        // of holders is reused for rows of every ITEM_TYPE. onBindViewHolder therefore has to
        // reset anything another type may have changed.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multi_mode_view_item, parent, false);
        return new ViewHolder(view, new OnViewHolderClickListener() {
            @Override
            public void onItemClick(int position) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed or the adapter is awaiting a layout, and the list may have shrunk since
                // binding, so out-of-range taps are dropped.
                if (position < 0 || position >= mDataSet.size()) {
                    return;
                }
                Item item = mDataSet.get(position);
                // A null item listener makes the tap a no-op.
                if (item.onItemClickListener != null) {
                    item.onItemClickListener.onItemClick();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        Item item = mDataSet.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;

        // Both values are recomputed per bind and are used for the switch's layout margins and
        // also for its inner padding.
        int marginLeft = (int) ScreenUtils.convertDpToPixel(mContext.getResources(), MARGIN_LEFT);
        int marginRight = (int) ScreenUtils.convertDpToPixel(mContext.getResources(), MARGIN_RIGHT);

        // Shared wrap-content params with the converted side margins, applied to each switch
        // created in this bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(marginLeft, 0, marginRight, 0);

        ArrayAdapter<CharSequence> adapter;

        // A null item or a null type skips all setup, so the recycled holder keeps showing
        // whatever it was last bound to.
        if (item != null && item.type != null) {
            // Alpha is reset first because SETTING_LINK_WITH_ALPHA dims the icon and text to half,
            // and a recycled holder would otherwise keep that look.
            holder.imageView.setAlpha(1f);
            holder.textView.setAlpha(1f);
            switch (item.type) {
                case SECTION_SWITCH: {
                    holder.levelSpinnerFrame.setVisibility(View.GONE);
                    holder.timeSpinnerFrame.setVisibility(View.GONE);
                    holder.imageView.setImageResource(item.imageResourceId);
                    holder.imageView.setVisibility(View.VISIBLE);
                    // The old switch is discarded and a new one is built on each bind, so a
                    // recycled holder never keeps another item's listener. Because the new switch
                    // has no listener yet, setChecked below does not fire the item's callback.
                    holder.switchFrame.removeAllViews();
                    // The theme wrapper gives the switch created in code the SwitchTheme styling.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext,
                            R.style.SwitchTheme);
                    holder.itemSwitch = new SwitchCompat(contextThemeWrapper);
                    holder.itemSwitch.setLayoutParams(params);
                    holder.itemSwitch.setPadding(marginLeft, 0, marginRight, 0);
                    // The checked state is set before the listener is attached, so restoring the
                    // stored state is not reported as a change.
                    holder.itemSwitch.setChecked(item.switchActivated);
                    holder.itemSwitch.setOnCheckedChangeListener(item.onCheckedChangeListener);
                    holder.switchFrame.addView(holder.itemSwitch);
                    holder.itemSwitch.setVisibility(View.VISIBLE);
                    holder.itemPadder.setPadding(0, 0, 0, 0);
                    holder.textViewRight.setVisibility(View.GONE);
                    holder.textView.setText(item.text);
                    holder.rightFrame.setVisibility(View.VISIBLE);
                    holder.infoImageView.setVisibility(View.VISIBLE);
                    holder.infoImageView.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.grey), PorterDuff.Mode.SRC_ATOP);
                    // The dialog message is a format string filled with two brand name strings.
                    // The OK button has a null listener, so it only dismisses the dialog.
                    holder.infoImageView.setOnClickListener(view ->
                            new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getResources().getString(R.string.sensor_information_text, mContext.getResources().getString(R.string.brand_company_name), mContext.getResources().getString(R.string.brand_calima_name)))
                                    .setPositiveButton(mContext.getString(R.string.simple_ok), null)
                                    .show()
                    );
                    break;
                }

                // Plain section row with only the icon and text: the switch frame is emptied and
                // both right-side frames are hidden.
                case SECTION_NO_SWITCH: {
                    holder.levelSpinnerFrame.setVisibility(View.GONE);
                    holder.timeSpinnerFrame.setVisibility(View.GONE);
                    holder.imageView.setImageResource(item.imageResourceId);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.textViewRight.setVisibility(View.GONE);
                    holder.switchFrame.removeAllViews();
                    holder.textView.setText(item.text);
                    holder.itemPadder.setPadding(0, 0, 0, 0);
                    holder.rightFrame.setVisibility(View.GONE);
                    holder.infoImageView.setVisibility(View.GONE);
                    break;
                }

                // Time-window row: a toggle plus from/to spinners that both draw on
                // time_picker_array.
                case SECTION_TIME_SELECT: {
                    holder.timeSpinnerFrame.setVisibility(View.VISIBLE);
                    holder.levelSpinnerFrame.setVisibility(View.GONE);
                    holder.imageView.setImageResource(item.imageResourceId);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.switchFrame.removeAllViews();
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext,
                            R.style.SwitchTheme);
                    holder.itemSwitch = new SwitchCompat(contextThemeWrapper);
                    holder.itemSwitch.setLayoutParams(params);
                    holder.itemSwitch.setPadding(marginLeft, 0, marginRight, 0);
                    holder.switchFrame.addView(holder.itemSwitch);
                    holder.itemSwitch.setVisibility(View.VISIBLE);
                    holder.textViewRight.setVisibility(View.GONE);

                    // Each spinner gets its own ArrayAdapter instance, and both use
                    // spinner_item_accent for the enabled look.
                    adapter = ArrayAdapter.createFromResource(mContext,
                            R.array.time_picker_array, R.layout.spinner_item_accent);
                    adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    holder.timeFromSpinner.setAdapter(adapter);

                    adapter = ArrayAdapter.createFromResource(mContext,
                            R.array.time_picker_array, R.layout.spinner_item_accent);
                    adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    holder.timeToSpinner.setAdapter(adapter);

                    holder.itemSwitch.setChecked(item.switchActivated);

                    // When the toggle is off, the spinners are disabled and their adapters are
                    // replaced with ones built on spinner_item_disabled, so the closed spinners
                    // render through that layout instead of the accent one.
                    if (item.switchActivated) {
                        holder.timeToSpinner.setEnabled(true);
                        holder.timeFromSpinner.setEnabled(true);
                    } else {
                        holder.timeToSpinner.setEnabled(false);
                        holder.timeFromSpinner.setEnabled(false);

                        ArrayAdapter<CharSequence> disabledFromAdapter = ArrayAdapter.createFromResource(mContext,
                                R.array.time_picker_array, R.layout.spinner_item_disabled);
                        disabledFromAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        holder.timeFromSpinner.setAdapter(disabledFromAdapter);

                        ArrayAdapter<CharSequence> disabledToAdapter = ArrayAdapter.createFromResource(mContext,
                                R.array.time_picker_array, R.layout.spinner_item_disabled);
                        disabledToAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        holder.timeToSpinner.setAdapter(disabledToAdapter);
                    }

                    // The tag holds the spinner's selection, refreshed by the toggle before each
                    // swap. Swapping a spinner's adapter drops
                    // its selection, so the toggle listener reads the index back from this tag
                    // after each swap. It must be an Integer, because it is cast back with (int).
                    holder.timeFromSpinner.setTag(item.timeFromSelection);
                    holder.timeFromSpinner.setSelection(item.timeFromSelection);
                    holder.timeToSpinner.setTag(item.timeToSelection);
                    holder.timeToSpinner.setSelection(item.timeToSelection);

                    // The item's listeners are attached after setSelection. The adapter never
                    // writes a chosen position back into item.timeFromSelection or
                    // timeToSelection, so a later rebind shows whatever the item holds.
                    holder.timeFromSpinner.setOnItemSelectedListener(item.onTimeFromItemSelectedListener);
                    holder.timeToSpinner.setOnItemSelectedListener(item.onTimeToItemSelectedListener);

                    // Toggle handler: posts SilentHoursCheckedEvent, saves both spinner positions
                    // in their tags, swaps in enabled or disabled adapters, restores the
                    // positions, and then calls the item's listener. It calls that listener
                    // unconditionally, so this row type needs a non-null onCheckedChangeListener.
                    holder.itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            EventBus.getDefault().post(new SilentHoursCheckedEvent(isChecked));

                            // The holder is read from the switch's tag, which is set below in the
                            // same bind. That happens before any toggle by the user can reach this
                            // handler.
                            final ViewHolder holder = (ViewHolder) buttonView.getTag();

                            // Positions are captured before the adapters change. For example, with
                            // "from" at index 3 the tag becomes 3, the new adapter resets the
                            // spinner, and setSelection(3) puts it back.
                            holder.timeFromSpinner.setTag(holder.timeFromSpinner.getSelectedItemPosition());
                            holder.timeToSpinner.setTag(holder.timeToSpinner.getSelectedItemPosition());

                            ArrayAdapter<CharSequence> adapter;

                            if (isChecked) {
                                holder.timeToSpinner.setEnabled(true);
                                holder.timeFromSpinner.setEnabled(true);

                                adapter = ArrayAdapter.createFromResource(mContext,
                                        R.array.time_picker_array, R.layout.spinner_item_accent);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                holder.timeFromSpinner.setAdapter(adapter);

                                adapter = ArrayAdapter.createFromResource(mContext,
                                        R.array.time_picker_array, R.layout.spinner_item_accent);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                holder.timeToSpinner.setAdapter(adapter);

                                holder.timeFromSpinner.setSelection((int) holder.timeFromSpinner.getTag());
                                holder.timeToSpinner.setSelection((int) holder.timeToSpinner.getTag());
                            } else {
                                holder.timeToSpinner.setEnabled(false);
                                holder.timeFromSpinner.setEnabled(false);

                                adapter = ArrayAdapter.createFromResource(mContext,
                                        R.array.time_picker_array, R.layout.spinner_item_disabled);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                holder.timeFromSpinner.setAdapter(adapter);

                                adapter = ArrayAdapter.createFromResource(mContext,
                                        R.array.time_picker_array, R.layout.spinner_item_disabled);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                holder.timeToSpinner.setAdapter(adapter);

                                holder.timeFromSpinner.setSelection((int) holder.timeFromSpinner.getTag());
                                holder.timeToSpinner.setSelection((int) holder.timeToSpinner.getTag());
                            }

                            // The item's listener runs last, after the spinners already show the
                            // new enabled or disabled state.
                            item.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                        }
                    });

                    // Lets the toggle listener reach this holder through buttonView.getTag(); it
                    // is set again on every bind together with the new switch.
                    holder.itemSwitch.setTag(holder);

                    holder.textView.setText(item.text);
                    // The cover frame is made visible for the time and level rows and hidden for
                    // both link row types.
                    holder.coverView.setVisibility(View.VISIBLE);
                    holder.itemPadder.setPadding(0, 0, 0, 0);
                    holder.rightFrame.setVisibility(View.VISIBLE);
                    holder.infoImageView.setVisibility(View.VISIBLE);
                    holder.infoImageView.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.grey), PorterDuff.Mode.SRC_ATOP);
                    holder.infoImageView.setOnClickListener(view -> new AlertDialog.Builder(mContext).setMessage(
                            mContext.getResources().getString(R.string.silent_hours_information_text,
                                    mContext.getResources().getString(R.string.brand_company_name),
                                    mContext.getResources().getString(R.string.brand_calima_name)))
                            .setPositiveButton(mContext.getString(R.string.simple_ok), null)
                            .show());
                    break;
                }

                // Level row: the same toggle pattern as the time row, but with a single spinner
                // over level_picker_array, and it posts AutomaticCyclesCheckedEvent on toggle.
                case SECTION_LEVEL_SELECT: {
                    holder.levelSpinnerFrame.setVisibility(View.VISIBLE);
                    holder.timeSpinnerFrame.setVisibility(View.GONE);
                    holder.imageView.setImageResource(item.imageResourceId);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.switchFrame.removeAllViews();
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext,
                            R.style.SwitchTheme);
                    holder.itemSwitch = new SwitchCompat(contextThemeWrapper);
                    holder.itemSwitch.setLayoutParams(params);
                    holder.itemSwitch.setPadding(marginLeft, 0, marginRight, 0);
                    holder.switchFrame.addView(holder.itemSwitch);
                    holder.itemSwitch.setVisibility(View.VISIBLE);
                    holder.textViewRight.setVisibility(View.GONE);

                    adapter = ArrayAdapter.createFromResource(mContext,
                            R.array.level_picker_array, R.layout.spinner_item_accent);
                    adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    holder.levelSpinner.setAdapter(adapter);

                    holder.itemSwitch.setChecked(item.switchActivated);

                    if (item.switchActivated) {
                        holder.levelSpinner.setEnabled(true);
                    } else {
                        holder.levelSpinner.setEnabled(false);
                        ArrayAdapter<CharSequence> disabledAdapter = ArrayAdapter.createFromResource(mContext,
                                R.array.level_picker_array, R.layout.spinner_item_disabled);
                        disabledAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        holder.levelSpinner.setAdapter(disabledAdapter);
                    }

                    // Tag and selection come from the item; the toggle listener later overwrites
                    // the tag with the live position before it swaps adapters.
                    holder.levelSpinner.setTag(item.levelSelection);
                    holder.levelSpinner.setSelection(item.levelSelection);

                    holder.levelSpinner.setOnItemSelectedListener(item.onLevelItemSelectedListener);

                    holder.itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The event is posted before the spinner is rebuilt and before the
                            // item's listener runs.
                            EventBus.getDefault().post(new AutomaticCyclesCheckedEvent(isChecked));

                            final ViewHolder holder = (ViewHolder) buttonView.getTag();
                            holder.levelSpinner.setTag(holder.levelSpinner.getSelectedItemPosition());
                            ArrayAdapter<CharSequence> adapter;

                            if (isChecked) {
                                holder.levelSpinner.setEnabled(true);
                                adapter = ArrayAdapter.createFromResource(mContext,
                                        R.array.level_picker_array, R.layout.spinner_item_accent);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                holder.levelSpinner.setAdapter(adapter);
                            } else {
                                holder.levelSpinner.setEnabled(false);
                                adapter = ArrayAdapter.createFromResource(mContext,
                                        R.array.level_picker_array, R.layout.spinner_item_disabled);
                                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                holder.levelSpinner.setAdapter(adapter);
                            }

                            // One restore serves both branches, since either adapter swap resets
                            // the spinner's selection.
                            holder.levelSpinner.setSelection((int) holder.levelSpinner.getTag());

                            // Called unconditionally, so level rows need a non-null
                            // onCheckedChangeListener.
                            item.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                        }
                    });

                    holder.itemSwitch.setTag(holder);

                    holder.textView.setText(item.text);

                    holder.coverView.setVisibility(View.VISIBLE);
                    // Bottom padding is the screen height minus 500 dp in pixels. At density 2.0,
                    // 500 dp is 1000 px, so a 1920 px screen gives 920 px of space below this row.
                    // A screen under 500 dp tall gives a negative value.
                    int padding = (int) (ScreenUtils.getScreenHeight(mContext.getResources()) - ScreenUtils.convertDpToPixel(mContext.getResources(), 500));
                    holder.itemPadder.setPadding(0, 0, 0, padding);
                    holder.rightFrame.setVisibility(View.VISIBLE);
                    holder.infoImageView.setColorFilter(SDKResourceHelper.getColor(mContext, R.color.grey), PorterDuff.Mode.SRC_ATOP);
                    holder.infoImageView.setVisibility(View.VISIBLE);
                    holder.infoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(mContext).setMessage(
                                    mContext.getString(R.string.automatic_cycles_alert_info))
                                    .setPositiveButton(mContext.getString(R.string.simple_ok), null)
                                    .show();
                        }
                    });
                    break;
                }

                // Link row with no switch, spinners or info icon. itemSwitch is set to null
                // because the frame that held it has been emptied.
                case SETTING_LINK: {
                    holder.levelSpinnerFrame.setVisibility(View.GONE);
                    holder.timeSpinnerFrame.setVisibility(View.GONE);
                    holder.imageView.setImageResource(item.imageResourceId);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.switchFrame.removeAllViews();
                    holder.itemSwitch = null;
                    holder.coverView.setVisibility(View.GONE);
                    holder.itemPadder.setPadding(0, 0, 0, 0);
                    holder.textViewRight.setText(getFormattedFanSpeed(item.fanSpeed));
                    holder.textViewRight.setVisibility(View.GONE);
                    holder.textView.setText(item.text);
                    // A recycled dimmed row shows at full strength again.
                    holder.imageView.setAlpha(1f);
                    holder.textView.setAlpha(1f);
                    holder.rightFrame.setVisibility(View.GONE);
                    holder.infoImageView.setVisibility(View.GONE);
                    break;
                }

                // Same as SETTING_LINK, except the icon and text are drawn at half opacity. The
                // reset at the top of the bind restores full opacity when the holder is reused for
                // another type.
                case SETTING_LINK_WITH_ALPHA: {
                    holder.levelSpinnerFrame.setVisibility(View.GONE);
                    holder.timeSpinnerFrame.setVisibility(View.GONE);
                    holder.imageView.setImageResource(item.imageResourceId);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageView.setAlpha(0.5f);
                    holder.switchFrame.removeAllViews();
                    holder.itemSwitch = null;
                    holder.coverView.setVisibility(View.GONE);
                    holder.itemPadder.setPadding(0, 0, 0, 0);
                    holder.textViewRight.setText(getFormattedFanSpeed(item.fanSpeed));
                    holder.textViewRight.setVisibility(View.GONE);
                    holder.textView.setText(item.text);
                    holder.textView.setAlpha(0.5f);
                    holder.rightFrame.setVisibility(View.GONE);
                    holder.infoImageView.setVisibility(View.GONE);
                    break;
                }
            }

            // In night mode the icon gets a color-matrix filter built from Constants.NEGATIVE.
            // This is applied after the type-specific setup and covers every type.
            if (Utils.IsNightMode(mContext)) {
                holder.imageView.setColorFilter(new ColorMatrixColorFilter(Constants.NEGATIVE));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so the list must be non-null from construction on.
        return mDataSet.size();
    }

    /**
     * Selects which branch of onBindViewHolder shapes a row; every value has a case there.
     */
    public enum ITEM_TYPE {
        SECTION_SWITCH,
        SECTION_NO_SWITCH,
        SECTION_TIME_SELECT,
        SECTION_LEVEL_SELECT,
        SETTING_LINK,
        SETTING_LINK_WITH_ALPHA
    }

    /**
     * Holder-level callback that carries the adapter position; the adapter turns it into an Item
     * lookup.
     */
    public interface OnViewHolderClickListener {
        void onItemClick(int position);
    }

    /**
     * Item-level callback with no arguments, invoked only after the adapter has range-checked the
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick();
    }

    /**
     * Row model. Each row type reads these fields: imageResourceId and text for all types;
     * onItemClickListener for taps on any row; switchActivated and onCheckedChangeListener for the
     * three toggle types; the time selections and their listeners for SECTION_TIME_SELECT;
     * levelSelection and its listener for SECTION_LEVEL_SELECT; and fanSpeed for the link rows.
     */
    public static class Item {
        public ITEM_TYPE type;
        public final int imageResourceId;
        public final String text;
        public final OnItemClickListener onItemClickListener;
        /**
         * Mutable, but the adapter only reads them. The selections are spinner indices into the
         * matching string array and are applied again on every bind.
         */
        public boolean switchActivated;
        public int timeFromSelection;
        public int timeToSelection;
        public int levelSelection;
        public int fanSpeed;
        public final int minFanSpeed;
        public final int maxFanSpeed;
        public final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        public final AdapterView.OnItemSelectedListener onTimeFromItemSelectedListener;
        public final AdapterView.OnItemSelectedListener onTimeToItemSelectedListener;
        public final AdapterView.OnItemSelectedListener onLevelItemSelectedListener;

        public Item(ITEM_TYPE type, int imageResourceId, String text, OnItemClickListener onItemClickListener, boolean switchActivated, int timeFromSelection, int timeToSelection, int levelSelection, int fanSpeed, int minFanSpeed, int maxFanSpeed, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, AdapterView.OnItemSelectedListener onTimeFromItemSelectedListener, AdapterView.OnItemSelectedListener onTimeToItemSelectedListener, AdapterView.OnItemSelectedListener onLevelItemSelectedListener) {
            this.type = type;
            this.imageResourceId = imageResourceId;
            this.text = text;
            this.onItemClickListener = onItemClickListener;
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

    /**
     * Caches the row's views once. Every field except itemSwitch is fixed for the holder's
     * lifetime, while itemSwitch is replaced or set to null on binds that touch the switch frame.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final OnViewHolderClickListener onClickListener;

        final RelativeLayout itemPadder;
        final FrameLayout itemFrame;
        final RelativeLayout basicFrame;
        final LinearLayout rightFrame;
        final ImageView imageView;
        final TextView textView;
        final TextView textViewRight;
        final RelativeLayout timeSpinnerFrame;
        final RelativeLayout levelSpinnerFrame;
        final RelativeLayout switchFrame;
        final RelativeLayout coverView;
        final Spinner timeFromSpinner;
        final Spinner timeToSpinner;
        final Spinner levelSpinner;
        final RelativeLayout descriptionFrame;
        final TextView descriptionText;
        final ImageView infoImageView;
        SwitchCompat itemSwitch;

        public ViewHolder(View view, OnViewHolderClickListener onClickListener) {
            super(view);
            // The whole row is the click target, and taps go to onClick below.
            view.setOnClickListener(this);
            itemPadder = view.findViewById(R.id.item_padder);
            // The row layout's root must be a FrameLayout, or this cast throws ClassCastException.
            itemFrame = (FrameLayout) view;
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
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View view) {
            if (onClickListener != null) {
                // Passes the live adapter position, which can be NO_POSITION; the adapter's
                // listener filters that case out.
                onClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    private String getFormattedFanSpeed(int fanSpeed) {
        switch (mUnit) {
            case 0:
                // The concatenation already yields a String; for example, if convertToPercent
                // returns 40, the result is "40%".
                return String.valueOf(FanSpeedUtils.convertToPercent(fanSpeed) + "%");
            case 1:
                // Raw speed followed by a space and the rpm resource string; for example, 1200
                // becomes "1200 " plus that string.
                return String.valueOf(fanSpeed) + " " + mContext.getResources().getString(R.string.rpm);
            case 2:
                // The converted value is followed by a space and the ls resource string.
                return String.valueOf(FanSpeedUtils.convertToLPS(fanSpeed)) + " " + mContext.getResources().getString(R.string.ls);
            default:
                // Any unit code other than 0, 1 or 2 renders as an empty string.
                return "";
        }
    }

}
