/*
 * Builds one device row by inflating its layout into itself and binding the icon, name, status,
 * model, selector and Bluetooth icon views. A caller fills text, colours, icon and click handling
 * through the setters.
 */
package com.selvitia.wrapper.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvitia.wrapper.R;

public class DeviceSelectViewItem extends RelativeLayout {

    @BindView(R.id.device_select_item_icon)
    protected ImageView mIcon;

    @BindView(R.id.device_select_item_name)
    protected TextView mNameTextView;

    @BindView(R.id.device_select_item_status)
    protected TextView mStatusTextView;

    @BindView(R.id.device_select_item_product_model)
    protected TextView mProductModelTextView;

    @BindView(R.id.device_select_item_selector)
    protected View mSelector;
    @BindView(R.id.imageView4)
    protected ImageView bleIcon;

    public DeviceSelectViewItem(Context context) {
        super(context);
        init();
    }

    public DeviceSelectViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceSelectViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Passing this as the parent attaches the layout's views directly to this view.
        View rootView = inflate(getContext(), R.layout.device_select_view_adapter_item, this);
        ButterKnife.bind(this, rootView);

    }

    public void setDeviceName(String name) {
        mNameTextView.setText(name);
    }

    /**
     * The value goes to setTextColor, so it is treated as a colour int, not a resource id.
     */
    public void setDeviceNameColor(int colorResource) {
        mNameTextView.setTextColor(colorResource);
    }

    /**
     * setText(int) treats the argument as a string resource id.
     */
    public void setStatus(int statusRessource) {
        mStatusTextView.setText(statusRessource);
    }

    /**
     * Used as a colour int by setTextColor.
     */
    public void setStatusColor(int colorRessource) {
        mStatusTextView.setTextColor(colorRessource);
    }

    public void setProductModelName(String productModel) {
        mProductModelTextView.setText(productModel);
    }

    public void setProductModelNameColor(int colorResource) {
        mProductModelTextView.setTextColor(colorResource);
    }

    public void setDeviceIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    /**
     * A disabled selector keeps its listener, but it receives no clicks until linkState enables it
     * again.
     */
    public void setItemClickListener(OnClickListener clickListener, boolean linkState) {
        mSelector.setEnabled(linkState);
        mSelector.setOnClickListener(clickListener);
    }

    /**
     * MULTIPLY blends the icon with blue when connected and with red otherwise.
     */
    public void setBleIconColor(boolean isBLEConnected){
        if (isBLEConnected) {
            bleIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.blueBleICon), PorterDuff.Mode.MULTIPLY);
            return;
        }
        bleIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.redBleICon), PorterDuff.Mode.MULTIPLY);
    }
}
