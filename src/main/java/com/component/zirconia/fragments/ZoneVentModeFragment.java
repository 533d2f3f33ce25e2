/*
 * Shows a single icon for one of three ventilation modes, chosen by the page position held in the
 * fragment's arguments and tinted with the app's image colour.
 */
package com.component.zirconia.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;

/**
 * Fragment showing icon for ventilation mode
 */
public class ZoneVentModeFragment extends Fragment {

    @BindView(R.id.image_view)
    protected ImageView mModeView;
    Context mContext;
    int     mPosition;

    /**
     * Used when the system re-creates the fragment; the position comes back from the arguments.
     */
    public ZoneVentModeFragment() {

    }

    /**
     * The position goes into the arguments bundle so it survives re-creation through the
     * no-argument constructor.
     */
    public ZoneVentModeFragment(Context context, int position) {
        mContext = context;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vent_mode_item, container, false);
        ButterKnife.bind(this, rootView);
        mPosition = getArguments().getInt("position");
        // Position 0 shows the fan-stop icon, 1 the ventilation icon and 2 the heat-recovery icon;
        // any other position leaves whatever image the layout sets.
        switch(mPosition) {
            case 0:
                mModeView.setImageResource(R.drawable.ic_zirconia_fan_stop);
                break;
            case 1:
                mModeView.setImageResource(R.drawable.ic_zirconia_ventilation_mode);
                break;
            case 2:
                mModeView.setImageResource(R.drawable.ic_zirconia_heat_recovery_fan);
                break;
        }

        // The tint is applied for every position, including positions that chose no icon above.
        mModeView.setColorFilter(getResources().getColor(R.color.primary_image_bg), PorterDuff.Mode.SRC_ATOP);
        return rootView;
    }
}
