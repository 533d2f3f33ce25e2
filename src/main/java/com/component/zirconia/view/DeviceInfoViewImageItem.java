/*
 * A row showing one device icon chosen from an integer type code. init inflates the layout into
 * this view, binds the ImageView and, in night mode, applies a colour-matrix filter from Constants
 * to it. setDeviceImage maps the code to a drawable and can be called again at any time, and the
 * filter stays in place across those calls.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.utils.Constants;
import com.component.zirconia.utils.Utils;

public class DeviceInfoViewImageItem extends RelativeLayout {
    @BindView(R.id.image_item)
    protected ImageView mDeviceIcon;

    public DeviceInfoViewImageItem(Context context) {
        super(context);
        init(context);
    }

    public DeviceInfoViewImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceInfoViewImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = View.inflate(context, R.layout.device_info_image_item, this);
        ButterKnife.bind(this, root);

        // Set once here; the filter persists when setDeviceImage later swaps the drawable.
        if (Utils.IsNightMode(context)) {
            mDeviceIcon.setColorFilter(new ColorMatrixColorFilter(Constants.NEGATIVE));
        }
    }

    /**
     * Only the drawable changes; nothing else in the row depends on the type.
     */
    public void setDeviceImage(int type) {
        // Device type codes; any other type shows the CO2 icon
        switch (type) {
            // Fall-through lets 0 and 1 share one icon and 2 and 3 share another, while 4 and 9
            // both show the interior icon. Codes 6 and 7, and every other unlisted value including
            // negatives, reach default.
            case 0:
            case 1:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_device_mzcu);
                break;
            case 2:
            case 3:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_device_fan);
                break;
            case 4:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_interior);
                break;
            case 5:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_external_temperature);
                break;
            case 8:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_alarm);
                break;
            case 9:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_interior);
                break;
            default:
                mDeviceIcon.setImageResource(R.drawable.ic_zirconia_co2_cloud);
                break;
        }
    }
}
