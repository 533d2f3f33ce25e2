/*
 * Builds one card for the zone slot at a given position. It reads the zone record from
 * ZirconiaDatabaseStorage, sets the card's title, and fills in temperature, humidity, a
 * ventilation-profile icon and a CO2 face. A record whose zone id is above 0 counts as a
 * configured zone; a missing record, a failed read or an id of 0 or below gives an empty card.
 * Tapping a configured card opens ZoneDetailsActivity for that position, and tapping an empty card
 * posts an EmptyZoneEvent. The position travels in the arguments, so a card the system re-creates
 * reads the same slot.
 */
package com.component.zirconia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.activities.ZoneDetailsActivity;
import com.component.zirconia.event.EmptyZoneEvent;
import com.component.zirconia.models.ZoneItem;
import com.component.zirconia.utils.ZirconiaDatabaseStorage;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for showing single zone card
 */
public class ZoneSlidePageFragment extends Fragment {

    private static final String CELSIUS_SYMBOL = "\u00B0C";
    @BindView(R.id.zone_mode_icon)
    protected ImageView   mZoneModeIcon;
    @BindView(R.id.zone_number)
    protected TextView    mZoneTitle;
    @BindView(R.id.temperature_value)
    protected TextView    mTemperatureValue;
    @BindView(R.id.humidity_value)
    protected TextView    mHumidityValue;
    @BindView(R.id.co2_value)
    protected ImageView   mCO2ValueImage;
    private Context       mContext;
    private int           mPosition;

    /**
     * Used when the system re-creates the fragment; the position comes back from the arguments.
     */
    public ZoneSlidePageFragment() {

    }

    /**
     * Storing the position in the arguments bundle lets onCreateView recover it even when the
     * fragment is rebuilt through the no-argument constructor.
     */
    public ZoneSlidePageFragment(Context context, int position) {
        mContext = context;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.zone_card_item, container, false);
        ButterKnife.bind(this, rootView);
        mPosition = getArguments().getInt("position");
        ZoneItem zoneItem = null;
        // Any exception from the storage read is swallowed and leaves zoneItem null, which the
        // checks below treat as an empty zone.
        try {
            zoneItem = ZirconiaDatabaseStorage.getInstance(getContext()).readAddedZone(mPosition);
        }
        catch(Exception e) {

        }
        if(zoneItem != null && zoneItem.getZoneId() > 0) {
            mZoneTitle.setText(zoneItem.getZoneName());
        }
        else {
            // The fallback title is the LabelZone string plus a 1-based number, e.g. position 2
            // shows the label followed by 3.
            mZoneTitle.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.LabelZone), mPosition + 1));
        }

        // initializeZone does its own read of the same slot to fill the value views.
        initializeZone(mPosition);

        if(zoneItem != null && zoneItem.getZoneId() > 0) {
            rootView.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), ZoneDetailsActivity.class);
                // The details screen gets the slot index under the same "position" key.
                intent.putExtra("position", mPosition);
                startActivity(intent);
            });
        }
        else {
            rootView.setOnClickListener(view -> {
                EventBus.getDefault().post(new EmptyZoneEvent());
            });
        }

        return rootView;
    }

    /**
     * Fills the value views for a slot, or clears them to bare units when the slot has no
     * configured zone.
     */
    private void initializeZone(int position) {
        ZoneItem zoneItem = null;
        try {
            zoneItem = ZirconiaDatabaseStorage.getInstance(getContext()).readAddedZone(position);
        }
        catch(Exception e) {

        }
        if(zoneItem != null && zoneItem.getZoneId() > 0) {
            // One decimal place in the device locale, e.g. 21.46 shows as 21.5°C, or as 21,5°C
            // where the comma is the decimal separator.
            mTemperatureValue.setText(String.format(Locale.getDefault(), "%.1f%s", zoneItem.getIntTemperature(), CELSIUS_SYMBOL));
            mHumidityValue.setText(String.format(Locale.getDefault(), "%.1f%%", zoneItem.getIntHumidity()));
            // Profiles -4 to -2 and 0 to 6 have their own icons; -1 and every other value fall to
            // the default icon, the same one that profile 0 gets.
            switch(zoneItem.getVentilationProfile()) {
                case -4:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_summer_mode);
                    break;
                case -3:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_cellar_heat_recovery);
                    break;
                case -2:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_cellar_ventilation);
                    break;
                case 0:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_default);
                    break;
                case 1:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_sleeping_room);
                    break;
                case 2:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_children_room);
                    break;
                case 3:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_bathroom);
                    break;
                case 4:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_living_room);
                    break;
                case 5:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_kitchen);
                    break;
                case 6:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_holiday);
                    break;
                default:
                    mZoneModeIcon.setImageResource(R.drawable.ic_zirconia_default);
                    break;
            }
            // SRC_ATOP paints the colour only over the icon's opaque pixels, so every profile icon
            // gets the same tint while keeping its shape.
            mZoneModeIcon.setColorFilter(getResources().getColor(R.color.primary_image_bg), PorterDuff.Mode.SRC_ATOP);

            int currentCO2Value = zoneItem.getIntCO2Value();
            // A value of 0 shows no face. 1500 and above shows the sad face, 1001 to 1499 the
            // average face, and anything else, such as 1000 or 650, the smiley.
            if(currentCO2Value == 0) {
                mCO2ValueImage.setImageDrawable(null);
            }
            else if(currentCO2Value >= 1500) {
                mCO2ValueImage.setImageResource(R.drawable.ic_zirconia_sad_face);
            }
            else if(currentCO2Value < 1500 && currentCO2Value > 1000) {
                mCO2ValueImage.setImageResource(R.drawable.ic_zirconia_average_face);
            }
            else {
                mCO2ValueImage.setImageResource(R.drawable.ic_zirconia_smiley_face);
            }
        }
        else {
            // An empty slot shows only the units, with both icons cleared.
            mTemperatureValue.setText(String.format(Locale.getDefault(), "%s", CELSIUS_SYMBOL));
            mHumidityValue.setText(String.format("%s", "%"));
            mZoneModeIcon.setImageDrawable(null);
            mCO2ValueImage.setImageDrawable(null);
        }
    }
}
