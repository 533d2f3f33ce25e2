/*
 * Lists device information rows in a vertical RecyclerView backed by a DeviceInfoListAdapter over
 * a list of integer option codes. Each constructor runs init, which inflates the shared
 * settings_option_select_view layout, binds its RecyclerView and installs the adapter. Callers add
 * rows through addInfo and addDeviceItemInfo and empty the list with clear. update makes the
 * adapter rebind every row from its current data.
 */
package com.component.zirconia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.adapters.DeviceInfoListAdapter;
import com.component.zirconia.models.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoView extends RelativeLayout {
    public static final int DEVICE_INFO_TYPE_IMAGE = 0;
    public static final int DEVICE_INFO_TYPE_TEXT = 1;
    public static final int DEVICE_INFO_TYPE_COMBINED = 2;
    /**
     * Handed to the adapter at setup; this class does not touch it afterwards.
     */
    private List<Integer> mAvailableOptions = new ArrayList<>();
    @BindView(R.id.option_select_recyclerView)
    protected RecyclerView mRecyclerView;

    //Simple RecyclerView adapter
    private DeviceInfoListAdapter mSimpleRecyclerViewAdapter;

    public DeviceInfoView(Context context) {
        super(context);
        init(context);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then attached with addView, so the XML root's layout
        // params are not applied during inflation.
        View root = inflate(context, R.layout.settings_option_select_view, null);
        // Must come before mRecyclerView is used, because binding is what assigns it.
        ButterKnife.bind(this, root);

        addView(root);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setupRecyclerView(context);
    }

    private void setupRecyclerView(Context context) {
        mRecyclerView.setHasFixedSize(true);
        mSimpleRecyclerViewAdapter = new DeviceInfoListAdapter(context, mAvailableOptions);
        mRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);
    }

    public void clear() {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.clear();
    }

    /**
     * notifyDataSetChanged forces a full rebind of all rows from the adapter's current data.
     */
    public void update() {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * The null checks in these forwarding methods only matter before init, since each constructor
     * creates the adapter.
     */
    public void addInfo(int option) {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.addInfo(option);
    }

    public void addDeviceItemInfo(DeviceItem deviceItem) {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.addDeviceItemInfo(deviceItem);
    }
}
