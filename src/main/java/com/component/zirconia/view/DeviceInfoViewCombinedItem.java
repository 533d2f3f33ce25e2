/*
 * A row that pairs a text label with an icon, filled either as a radio signal indicator or as a
 * battery indicator. init inflates the layout into this view, binds both children and keeps the
 * context for string lookups. setSignalStrengthValue picks the text and one of several bar icons
 * from a dBm value, with two special codes. setBatteryValue shows a fixed label and a coloured
 * battery icon chosen by percentage band.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;

import java.util.Locale;

public class DeviceInfoViewCombinedItem extends RelativeLayout {
    @BindView(R.id.text_item)
    protected TextView mTextItem;
    @BindView(R.id.image_item)
    protected ImageView mImageItem;

    private Context mContext;

    public DeviceInfoViewCombinedItem(Context context) {
        super(context);
        init(context);
    }

    public DeviceInfoViewCombinedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceInfoViewCombinedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = View.inflate(context, R.layout.device_info_combined_item, this);
        ButterKnife.bind(this, root);

        // Stored after binding; only setSignalStrengthValue reads it, to fetch the label string.
        mContext = context;
    }

    public void setSignalStrengthValue(int value) {
        // 126: wired (RS485) connection, -127: no radio connection
        if(value == 126 ) {
            // Only this branch changes the text's visibility; the other branches leave it as it
            // was.
            mTextItem.setVisibility(GONE);
            mImageItem.setImageResource(R.drawable.ic_zirconia_rs485);
        } else {
            if (value == -127) {
                // Shows the label followed by dashes in place of a number.
                mTextItem.setText(String.format(Locale.getDefault(), "%s: --",
                    mContext.getString(R.string.TextRadioStrength)));
            } else {
                mTextItem.setText(String.format(Locale.getDefault(), "%s: %d dBm",
                        mContext.getString(R.string.TextRadioStrength), value));
            }
            // Thresholds are checked from strongest down, and each lower bound is exclusive: -73
            // and above gives four bars, -74 to -83 three, -84 to -88 two, and -89 or lower one.
            // For example -80 fails > -74 but passes > -84, so it shows three bars.
            if (value == -127) {
                mImageItem.setImageResource(R.drawable.ic_zirconia_signal_strength0);
            } else if (value > -74) {
                mImageItem.setImageResource(R.drawable.ic_zirconia_signal_strength4);
            } else if (value > -84) {
                mImageItem.setImageResource(R.drawable.ic_zirconia_signal_strength3);
            } else if (value > -89) {
                mImageItem.setImageResource(R.drawable.ic_zirconia_signal_strength2);
            } else {
                mImageItem.setImageResource(R.drawable.ic_zirconia_signal_strength1);
            }
        }
    }

    public void setBatteryValue(int value) {
        // The text is the same fixed string for every value; only the icon reflects the level.
        mTextItem.setText(R.string.BatteryLevelItem);
        // Bands are 71 to 100 green, 51 to 70 orange, 31 to 50 yellow and 1 to 30 red; 0,
        // negatives and anything over 100 fall through to the empty icon. For example 70 fails the
        // first test and matches orange.
        if(value <= 100 && value > 70) {
            mImageItem.setImageResource(R.drawable.ic_zirconia_battery_green);
        } else if(value <= 70 && value > 50){
            mImageItem.setImageResource(R.drawable.ic_zirconia_battery_orange);
        } else if(value <= 50 && value > 30){
            mImageItem.setImageResource(R.drawable.ic_zirconia_battery_yellow);
        } else if(value <= 30 && value > 0) {
            mImageItem.setImageResource(R.drawable.ic_zirconia_battery_red);
        } else {
            mImageItem.setImageResource(R.drawable.ic_zirconia_battery_empty);
        }
    }
}
