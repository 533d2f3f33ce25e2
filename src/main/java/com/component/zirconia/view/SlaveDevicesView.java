/*
 * Shows a vertical, swipe-to-delete list of DeviceItem entries inside a RelativeLayout, backed by
 * mAvailableDevices and a DeviceListAdapter built once in init. Swiping a row left or right opens
 * two non-cancelable dialogs in turn. Only the OK button of the second dialog posts a
 * DeleteDeviceEvent carrying the swiped device's address on the default EventBus. This view does
 * not remove the item itself; items are changed through updateDeviceList and removeDevice, which
 * delegate to the adapter. clear and the two list getters work on mAvailableDevices directly, so
 * the display changes only once onViewUpdated is called.
 */
package com.component.zirconia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.zirconia.R;
import com.component.zirconia.adapters.DeviceListAdapter;
import com.component.zirconia.event.DeleteDeviceEvent;
import com.component.zirconia.models.DeviceItem;
import com.selvitia.utils.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SlaveDevicesView extends RelativeLayout {

    private static final String TAG = LogUtils.makeLogTag(SlaveDevicesView.class);

    /**
     * Null until ButterKnife.bind in init fills it; init dereferences it right after binding.
     */
    @BindView(R.id.option_select_recyclerView)
    protected RecyclerView mRecyclerView;

    /**
     * Passed to the adapter when it is built, and read by adapter position in the swipe handler,
     * so its order must match the rows shown.
     */
    private List<DeviceItem> mAvailableDevices = new ArrayList<>();

    /**
     * Built once in setupRecyclerView, which every constructor reaches through init.
     */
    private DeviceListAdapter mSimpleRecyclerViewAdapter;

    private View mRootView;
    private Context mContext;


    public SlaveDevicesView(Context context) {
        super(context);
        init(context);
    }

    public SlaveDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlaveDevicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the layout must be inflated and bound before mRecyclerView is used, and the
     * adapter is attached only after the layout manager is set.
     */
    public void init(Context context) {

        mContext = context;
        // Inflated with no parent, so the layout's root layout params are not applied, and addView
        // below is what puts it on screen.
        mRootView = inflate(context, R.layout.device_list_select_view, null);
        mRootView.setBackgroundColor(Color.parseColor("#f2eff2"));
        ButterKnife.bind(SlaveDevicesView.this, mRootView);
        addView(mRootView);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        setupRecyclerView();
    }

    /**
     * Empties the backing list without notifying the adapter; call onViewUpdated afterwards to
     * redraw.
     */
    public void clear() {
        mAvailableDevices.clear();
    }

    /**
     * Drag directions are 0 and swipe directions are LEFT and RIGHT, so rows can only be swiped,
     * not reordered.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mSimpleRecyclerViewAdapter = new DeviceListAdapter(mContext, mAvailableDevices);
        mRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override  //Called when a user swipes left or right.
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        confirmSwipeToDelete(viewHolder);
                    }
                });

        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Both dialogs are non-cancelable, so Back or an outside touch cannot leave a swiped row in
     * limbo; the user must press a button.
     */
    private void confirmSwipeToDelete(RecyclerView.ViewHolder holder) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setMessage(com.selvitia.wrapper.R.string.are_you_sure_you_want_to_delete_device);

        // On confirmation, ask once more about resetting the slave before deleting it
        DialogInterface.OnClickListener posButtonOnClick = (dialog, which) -> {
            AlertDialog.Builder resetSlaveDialogBuilder = new AlertDialog.Builder(getContext());
            resetSlaveDialogBuilder.setMessage(R.string.TextResetSlave);

            DialogInterface.OnClickListener onResetSlaveConfirmed = (dialog1, which1) -> {
                // getAdapterPosition is -1 (NO_POSITION) when the holder is no longer bound, for
                // example if the list changed while the dialogs were open; then nothing is posted
                // and the dialog simply closes.
                if (holder.getAdapterPosition() >= 0) {
                    int deviceAddr = mAvailableDevices.get(holder.getAdapterPosition()).getDeviceAddr();
                    // The event carries the device address, not the list position.
                    EventBus.getDefault().post(new DeleteDeviceEvent(deviceAddr));
                }
                dialog1.dismiss();
            };


            resetSlaveDialogBuilder.setPositiveButton(android.R.string.ok, onResetSlaveConfirmed);
            resetSlaveDialogBuilder.setCancelable(false);
            final AlertDialog resetSlaveDialog = resetSlaveDialogBuilder.create();
            resetSlaveDialog.show();

            // AlertDialog buttons exist only after show(), so styling has to come after it.
            Button posBtn = resetSlaveDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            posBtn.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
            posBtn.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));


        };

        alertDialogBuilder.setPositiveButton(android.R.string.ok, posButtonOnClick);

        DialogInterface.OnClickListener negButtonOnClick = (dialog, which) -> {
            // Rebinding every row brings the swiped-away row back into view.
            mSimpleRecyclerViewAdapter.notifyDataSetChanged();
            dialog.dismiss();
        };

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, negButtonOnClick);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        Button posBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        posBtn.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        posBtn.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
        negBtn.setBackgroundColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_bg));
        negBtn.setTextColor(getResources().getColor(com.selvitia.wrapper.R.color.dialog_btn_text_color));
    }

    /**
     * Passes the item to the adapter; the null check covers calls made before the adapter exists.
     */
    public void updateDeviceList(DeviceItem deviceItem) {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.updateDeviceList(deviceItem);
    }

    /**
     * Returns the live list, not a copy; changes made through it are not shown until
     * onViewUpdated.
     */
    public List<DeviceItem> getAvailableDevices() {
        return mAvailableDevices;
    }

    /**
     * The id is passed unchanged to the adapter's removeItem.
     */
    public void removeDevice(int deviceID) {
        if (mSimpleRecyclerViewAdapter != null)
            mSimpleRecyclerViewAdapter.removeItem(deviceID);
    }

    public List<DeviceItem> getDeviceList() {
        return mAvailableDevices;
    }

    /**
     * Has no null check; it relies on init having built the adapter, which every constructor does.
     */
    public void onViewUpdated() {
        mSimpleRecyclerViewAdapter.notifyDataSetChanged();
    }
}
