/*
 * Shows the settings options as a vertical list in the RecyclerView from
 * settings_option_select_view. The layout manager is fixed once in the constructor. Each
 * setOptions call builds a new SettingsOptionListAdapter from the option names and icon names and
 * replaces the previous adapter, so the whole list is rebuilt.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.component.zirconia.R;
import com.component.zirconia.adapters.SettingsOptionListAdapter;

import java.util.List;

/**
 * Hosts the settings option list (SettingsOptionListAdapter); a tap posts OpenOptionEvent.
 */
public class SettingsOptionSelectView extends RelativeLayout {
    private final RecyclerView mRecyclerView;

    public SettingsOptionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.settings_option_select_view, this);
        mRecyclerView = findViewById(R.id.option_select_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOptions(List<String> options, List<String> optionsIcons) {
        mRecyclerView.setAdapter(new SettingsOptionListAdapter(options, optionsIcons));
    }
}
