/*
 * Shows a vertical scrolling list of DeviceItem entries by inflating a layout that holds a
 * RecyclerView and wiring it to a DataMonitorAdapter built over an internal list. Each of the
 * three constructors runs init, which inflates, binds the fields, attaches the layout and only
 * then sets up the list, since the RecyclerView field stays null until binding. clear and
 * addDevice pass straight through to the adapter, and getCount reports the adapter's item count.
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
import com.component.zirconia.adapters.DataMonitorAdapter;
import com.component.zirconia.models.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class DataMonitorView extends RelativeLayout {
    /**
     * Backing list handed to the adapter at setup; this class never reads or changes it
     * afterwards.
     */
    private List<DeviceItem> mAvailableDevices = new ArrayList<>();
    @BindView(R.id.option_select_recyclerView)
    protected RecyclerView mRecyclerView;
    private Context mContext;
    private View mRootView;

    //Simple RecyclerView adapter
    private DataMonitorAdapter mSimpleRecyclerViewAdapter;

    public DataMonitorView(Context context) {
        super(context);
        init(context);
    }

    public DataMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor and must finish before clear, addDevice or getCount are used,
     * because they rely on the adapter it creates.
     */
    public void init(Context context) {
        mContext = context;

        // Inflated without a parent and attached only by the addView below, so the XML root's
        // layout params are not applied while inflating.
        mRootView = inflate(context, R.layout.settings_option_select_view, null);
        // Binding must come before mRecyclerView is touched, because binding is what assigns that
        // field.
        ButterKnife.bind(this, mRootView);

        addView(mRootView);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Tells RecyclerView that item changes do not change its own size, so it can skip relaying
        // out itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mSimpleRecyclerViewAdapter = new DataMonitorAdapter(mContext, mAvailableDevices);
        mRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);
    }

    /**
     * The null check only matters before init; after init the adapter is always set.
     */
    public void clear() {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.clear();
    }

    public void addDevice(DeviceItem item) {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.addDevice(item);
    }

    /**
     * Unlike clear and addDevice there is no null check here, so this relies on init having
     * created the adapter.
     */
    public int getCount() {
        return mSimpleRecyclerViewAdapter.getItemCount();
    }
}
