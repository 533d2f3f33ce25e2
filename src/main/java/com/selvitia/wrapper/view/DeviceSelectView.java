/*
 * Hosts the device selection screen: a vertical RecyclerView of added devices and scanned
 * available devices, a footer with the app name and version, and a click target that opens an
 * email to support. Swiping a row asks for confirmation, then removes the device and posts an
 * EventBus event carrying it. A device status scanner reports each device's availability by its
 * list index; the view updates that device's flag and row on the UI thread. Each call to
 * updateAddedDevices restarts the scanner, and detaching the view from its window stops it.
 */
package com.selvitia.wrapper.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.status.DeviceStatusScannerImpl;
import com.selvitia.module.business.scanner.status.callbacks.DeviceStatusObserver;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.adapter.DeviceListAdapter;
import com.selvitia.wrapper.event.DeleteAddedDeviceEvent;
import com.selvitia.wrapper.event.RefreshDeviceListEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the scanner's observer, so updateListItem is called with the index each
 * device was started with.
 */
public class DeviceSelectView extends RelativeLayout implements DeviceStatusObserver {

    private static final String TAG = LogUtils.makeLogTag(DeviceSelectView.class);

    /**
     * The context is cast to Activity in updateListItem, so it must be an Activity.
     */
    private Context mContext;
    
    @BindView(R.id.device_select_information_company)
    protected TextView mBrandCompany;

    @BindView(R.id.device_select_information_version)
    protected TextView mVersionTextView;

    @BindView(R.id.device_select_no_devices_added)
    protected TextView mEmptyView;

    @BindView(R.id.device_select_recyclerView)
    protected RecyclerView mRecyclerView;
    private View mRootView;
    private DeviceListAdapter mSimpleRecyclerViewAdapter;
    /**
     * Positions in this list match adapter rows and the indices handed to the scanner;
     * updateAddedDevices swaps in the caller's list rather than copying it.
     */
    private List<VolutionDevice> mAddedVolutionDevices = new ArrayList<>();
    /**
     * Passed both to the adapter and to every scanner start call.
     */
    private List<ScannedDeviceInfo> mAvailableDevices = new ArrayList<>();
    private DeviceStatusScannerImpl mDeviceStatusScanner;
    /**
     * Kept so the previous helper can be detached when setupRecyclerView runs again.
     */
    private ItemTouchHelper mTouchHelper;
    /**
     * Filled by setupBuildInfo; if the package lookup fails, mVersionName stays null and
     * mVersionCode stays 0.
     */
    private String mVersionName;
    private int mVersionCode;

    public DeviceSelectView(Context context) {
        super(context);
        init(context);
    }

    public DeviceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public DeviceSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);

    }

    /**
     * Shows the placeholder text when the adapter has no rows and hides it otherwise; it reads the
     * adapter, so it relies on setupRecyclerView having run in init.
     */
    public void updateEmptyView() {
        if (mEmptyView != null) {
            if (mSimpleRecyclerViewAdapter.getItemCount() < 1) {
                mEmptyView.setVisibility(VISIBLE);
            } else {
                mEmptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * Called from every constructor to build the view's content.
     */
    public void init(Context context) {
        mContext = context;

        // Inflated without a parent and then added as a child, so the layout's root sits inside
        // this view.
        mRootView = inflate(context, R.layout.device_select_view, null);

        ButterKnife.bind(this, mRootView);
        addView(mRootView);

        // Must come before setupBottomInformation, which reads the version name loaded here.
        setupBuildInfo();
        setupBottomInformation();

        // The layout manager is set before setupRecyclerView attaches the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        setupRecyclerView();
    }

    private void setupBottomInformation() {
        if (mBrandCompany != null) {
            mBrandCompany.setText(getResources().getString(R.string.app_name));
        }

        mVersionTextView.setText(getResources().getString(R.string.device_select_information_version_text) + " " + mVersionName);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds the adapter and swipe helper on every size change, using whatever lists the
        // fields hold at that moment.
        setupRecyclerView();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        mSimpleRecyclerViewAdapter = new DeviceListAdapter(mContext, mAddedVolutionDevices, mAvailableDevices);
        mRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);

        // Drag directions are 0, so rows cannot be dragged; swipes to either side start a delete.
        ItemTouchHelper.SimpleCallback touchHelperCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {



                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        // Returning false rejects every move, so the order never changes.
                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                        confirmSwipeToDelete(viewHolder);
                    }
                };
        // Detaches the helper from the previous setup so that only one helper handles swipes.
        if (mTouchHelper != null) {
            mTouchHelper.attachToRecyclerView(null);
        }
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        mTouchHelper = touchHelper;

    }

    /**
     * The dialog can't be cancelled, so every swipe ends in either Yes or No.
     */
    private void confirmSwipeToDelete(RecyclerView.ViewHolder viewHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.are_you_sure_you_want_to_delete_device);
        builder.setPositiveButton(R.string.simple_yes, (dialog, which) -> {
            // getAdapterPosition is negative when the row is no longer bound, and then nothing is
            // removed.
            if (viewHolder.getAdapterPosition() >= 0) {
                // Stops the scanner before the list shrinks, because its callbacks carry indices
                // that refer to the old positions.
                clearDeviceStatusScanner();
                // remove returns the device that was at the swiped position, and the event carries
                // that device to its subscribers.
                EventBus.getDefault().post(new DeleteAddedDeviceEvent(mAddedVolutionDevices.remove(viewHolder.getAdapterPosition())));
                mSimpleRecyclerViewAdapter.removeItem(viewHolder.getAdapterPosition());
            }
        });
        builder.setNegativeButton(R.string.simple_no, (dialog, which) -> {
            // On No the list is left as it is and a refresh event is posted to subscribers.
            EventBus.getDefault().post(new RefreshDeviceListEvent());
            dialog.dismiss();
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

        // getButton only returns buttons after show(), so the colours are applied after the dialog
        // is shown.
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnPositive.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        btnPositive.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));

        btnNegative.setBackgroundColor(getResources().getColor(R.color.dialog_btn_bg));
        btnNegative.setTextColor(getResources().getColor(R.color.dialog_btn_text_color));
    }

    /**
     * Opens an email chooser addressed by the mail URI string resource.
     */
    @OnClick(R.id.device_select_information_report_frame)
    public void reportProblem() {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(getResources().getString(R.string.brand_support_mail)));
        // The format string receives the version code as an int followed by the version name.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), getResources().getString(R.string.brand_support_mail_subject),
                mVersionCode, mVersionName));
        try {
            // If no app can handle the intent, the catch shows a toast and logs the error.
            mContext.startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email_using)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, getResources().getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
            Log.e("DeviceSelectView", "reportProblem", e);
        }
    }

    /**
     * Does nothing if the list is null or the adapter is missing. For a non-null list it stores
     * that list, restarts status scanning for it, then passes it to the adapter.
     */
    public void updateAddedDevices(List<VolutionDevice> addedVolutionDevices) {
        if (addedVolutionDevices != null && mSimpleRecyclerViewAdapter != null) {
            mAddedVolutionDevices = addedVolutionDevices;

            setupDeviceStatusScanner();

            mSimpleRecyclerViewAdapter.updateAddedDevices(addedVolutionDevices);
        }
    }

    /**
     * Clears the previous scanner, registers with the module's scanner and starts one scan per
     * added device. Each scan gets its index: for devices [A, B] the calls are start(available, A,
     * 0) and start(available, B, 1).
     */
    public void setupDeviceStatusScanner() {
        clearDeviceStatusScanner();

        mDeviceStatusScanner = VolutionBusinessModule.getInstance().getVolutionComponentsManager().getDeviceStatusScanner();
        mDeviceStatusScanner.registerObserver(this);

        for (int index = 0; index < mAddedVolutionDevices.size(); index++) {
            VolutionDevice volutionDevice = mAddedVolutionDevices.get(index);
            mDeviceStatusScanner.start(mAvailableDevices, volutionDevice, index);
        }
    }

    /**
     * Stores the new list by reference and passes it to the adapter; a null list or a missing
     * adapter leaves everything unchanged.
     */
    public void setAvailableDevices(List<ScannedDeviceInfo> availableDevices) {
        if (availableDevices != null && mSimpleRecyclerViewAdapter != null) {
            mAvailableDevices = availableDevices;

            mSimpleRecyclerViewAdapter.setAvailableDevices(mAvailableDevices);

        }
    }

    /**
     * Can be called from any thread, so the work is posted to the Activity's UI thread. The row is
     * redrawn only when availability really changes, and currentIndex picks the row.
     */
    @Override
    public void updateListItem(VolutionDevice volutionDevice, int currentIndex, boolean available) {
        if (mSimpleRecyclerViewAdapter != null && mContext != null) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (volutionDevice.isDeviceAvailable() != available) {
                    volutionDevice.setDeviceAvailable(available);
                    mSimpleRecyclerViewAdapter.notifyItemChanged(currentIndex);
                }
            });
        }
    }

    /**
     * Removes this observer before stopping the scanner; with no scanner it does nothing.
     */
    public void clearDeviceStatusScanner() {
        if (mDeviceStatusScanner != null) {
            mDeviceStatusScanner.removeObserver(this);
            mDeviceStatusScanner.stop();
        }
    }

    /**
     * Stops scanning once the view leaves the window, so no more callbacks reach it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearDeviceStatusScanner();
    }

    /////////////////////////////////////////////
    //          Version information            //
    /////////////////////////////////////////////

    /**
     * Load build versionName and versionCode information of the app into local variables
     */
    private void setupBuildInfo() {
        // The fields change only when the lookup succeeds.
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo != null) {
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        }
    }

    /**
     * Get PackageInfo
     *
     * @return PackageInfo or null
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packInfo = null;
        try {
            // Flags 0 ask for the basic package info only; getContext() must be an Activity or the
            // cast throws.
            packInfo = ((Activity) getContext()).getApplication().getPackageManager().getPackageInfo(((Activity) getContext()).getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }
}
