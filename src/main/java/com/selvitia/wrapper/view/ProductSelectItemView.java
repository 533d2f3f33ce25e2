/*
 * Builds one product row with an icon tinted once at creation and a name. It maps a product name
 * to its drawable, exposes the shown name, and lets a caller set click handling on the selector.
 */
package com.selvitia.wrapper.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvitia.wrapper.R;

public class ProductSelectItemView extends LinearLayout {


    @BindView(R.id.product_select_item_icon)
    protected ImageView mIcon;

    @BindView(R.id.product_select_item_name)
    protected TextView mNameTextView;

    @BindView(R.id.product_select_item_selector)
    protected View mSelector;

    public ProductSelectItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the parent attaches the layout directly to this view.
        View rootView = inflate(getContext(), R.layout.product_select_view_adapter_item, this);
        ButterKnife.bind(this, rootView);
        // setColorFilter(int) tints with SRC_ATOP, so every icon set later shows in the logo tint
        // colour.
        mIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.logo_tint_color));
    }

    public void setProductName(String name) {
        mNameTextView.setText(name);
    }
    
    /**
     * Returns the name currently shown, not a separately stored value.
     */
    public String getProductName() {
        return mNameTextView.getText().toString();
    }

    public void setProductIcon(int iconRessource) {
        mIcon.setImageResource(iconRessource);
    }
    
    /**
     * Names must match exactly and by case, and a null name throws. "ZCU" and "MZCU" both give
     * ic_zirconia_mzcu, "FCU" gives ic_zirconia_fan, and an unknown name gives 0, which shows no
     * image.
     */
    public int getResourceForProduct(String productName) {
        switch (productName) {
            case "Pulsar":
                return getImageResourceForSvara();
            case "Aviant":
                return getImageResourceForSky();
            case "Controller":
            case "Easy Connect e16":
            case "ivConnect":
            case "ZCU":
            case "MZCU":
                return getImageResourceForZirconia();
            case "FCU":
                return getImageResourceForZirconiaFCU();
            default:
                return 0;

        }

    }

    private int getImageResourceForSvara() {
        return R.drawable.fan_main;
    }
    
    private int getImageResourceForSky() {
        return R.drawable.sky_icon;
    }
    
    private int getImageResourceForKinetic() {
        return R.drawable.kinetic_icon;
    }
    
    private int getImageResourceForZirconia() {
        return R.drawable.ic_zirconia_mzcu;
    }

    private int getImageResourceForZirconiaFCU() {
        return R.drawable.ic_zirconia_fan;
    }

    /**
     * Clicks are handled by the selector view, not by this layout.
     */
    public void setItemClickListener(OnClickListener clickListener) {
        mSelector.setOnClickListener(clickListener);
    }

}
