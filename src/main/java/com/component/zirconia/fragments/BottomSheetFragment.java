/*
 * Bottom sheet dialog that shows ventilation profile names as a vertical list. onCreateView
 * inflates the sheet layout, builds the ten names from string resources in a fixed order, and
 * hands them to ZoneProfileAdapter. The adapter also receives the profile icon collection from
 * Constants and whether shared preferences record an external temperature sensor. The adapter is
 * attached to the RecyclerView before the view is returned.
 */
package com.component.zirconia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.ZoneProfileAdapter;
import com.component.zirconia.components.CustomLinearLayoutManager;
import com.component.zirconia.utils.Constants;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selvitia.module.business.managers.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    private Context mContext;

    public BottomSheetFragment() {
    }

    public BottomSheetFragment(Context context){
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));

        // The names are built in this fixed order on every creation. The adapter receives them and
        // Constants.mVentProfileIcon as separate arguments.
        List<String> profileNames = new ArrayList<>();
        profileNames.add(getString(R.string.TextDefault));
        profileNames.add(getString(R.string.TextSleepingRoom));
        profileNames.add(getString(R.string.TextChildrenRoom));
        profileNames.add(getString(R.string.TextBathroom));
        profileNames.add(getString(R.string.TextLivingRoom));
        profileNames.add(getString(R.string.TextKitchen));
        profileNames.add(getString(R.string.TextHoliday));
        profileNames.add(getString(R.string.TextCellarHeatRecovery));
        profileNames.add(getString(R.string.TextCellarVentilation));
        profileNames.add(getString(R.string.TextSummerVentilation));

        // The sensor flag is read once, when the view is created, so a later change in preferences
        // only shows after the sheet is built again.
        ZoneProfileAdapter adapter = new ZoneProfileAdapter(getContext(), profileNames, Constants.mVentProfileIcon, SharedPreferencesManager.getInstance().isExtTempSensorPresent());
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        return view;
    }
}
