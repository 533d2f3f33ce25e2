/*
 * Page fragment that shows one ventilation mode icon, picked by its page position. The position
 * travels in the arguments bundle rather than a field, so it is still there when the system
 * re-creates the fragment through the empty constructor. onCreateView binds the image view, reads
 * the position back, sets the matching drawable and tints it.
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

public class ProfileVentModeFragment extends Fragment {

    Context mContext;
    int mPosition;
    @BindView(R.id.image_view)
    protected ImageView mModeIcon;

    /**
     * Used when the system re-creates the fragment; the position comes back from the arguments.
     */
    public ProfileVentModeFragment() {

    }

    /**
     * Only this constructor puts the position into the arguments, and onCreateView expects that
     * key to be present there.
     */
    public ProfileVentModeFragment(Context context, int position) {
        mContext = context;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vent_mode_item, container, false);

        // Binding has to come before the switch, because the switch writes to mModeIcon.
        ButterKnife.bind(this, rootView);
        mPosition = getArguments().getInt("position");

        // Picks the mode icon for this page position
        switch (mPosition) {
            case 0:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_fan_stop);
                break;
            case 1:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_heat_recovery_fan);
                break;
            case 2:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_ventilation_mode);
                break;
            // Any position outside 0 to 2 falls back to the stopped-fan icon, the same one used
            // for 0.
            default:
                mModeIcon.setImageResource(R.drawable.ic_zirconia_fan_stop);
                break;

        }

        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the icon keeps its
        // shape and takes the tint.
        mModeIcon.setColorFilter(getResources().getColor(R.color.primary_image_bg), PorterDuff.Mode.SRC_ATOP);

        return rootView;
    }
}
