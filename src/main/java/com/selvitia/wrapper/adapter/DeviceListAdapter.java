/*
 * Shows the devices added to the system as RecyclerView rows, one DeviceSelectViewItem per device.
 * Each bind looks up the device's component by type, decides availability from that component's
 * type and the scanned-device list, and then sets the icon, texts, colours and click handling from
 * that one flag. A tap on a row posts an OpenDeviceEvent on the default EventBus. The adapter
 * keeps its own copy of the added devices, which the update and removal methods change. It holds
 * the scanned list by reference; updating either list triggers a full rebind.
 */
package com.selvitia.wrapper.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.wrapper.R;
import com.selvitia.wrapper.event.OpenDeviceEvent;
import com.selvitia.wrapper.view.DeviceSelectViewItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Contains all added devices; available devices are highlighted differently.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(DeviceListAdapter.class);

    /**
     * Held by reference, not copied; it must be non-null whenever a row of component type 0 is
     * bound, because the availability check iterates it.
     */
    private List<ScannedDeviceInfo> mAvailableDevices;
    /**
     * A private copy, so later changes to the caller's list do not reach the adapter until
     * updateAddedDevices is called.
     */
    private final List<VolutionDevice> mVolutionDevices;
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context Current context.
     * @param addedDevices List of added devices.
     * @param availableDevices List of available devices.
     */
    public DeviceListAdapter(final Context context, final List<VolutionDevice> addedDevices,
        final List<ScannedDeviceInfo> availableDevices) {
        this.mContext = context;
        this.mAvailableDevices = availableDevices;
        this.mVolutionDevices = new ArrayList<>();

        // A null list of added devices simply starts the adapter with no rows.
        if (addedDevices != null) {
            this.mVolutionDevices.addAll(addedDevices);
        }
    }

    /**
     * Empties the rows without notifying RecyclerView; the display changes only after a later
     * notify call.
     */
    public void setEmptyItems() {
        this.mVolutionDevices.clear();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final VolutionDevice device = this.mVolutionDevices.get(position);
        final DeviceSelectViewItem view = (DeviceSelectViewItem) holder.itemView;

        // The component found for the device's type supplies both the icons and the type code used
        // for availability and the model name.
        VolutionComponent component = VolutionBusinessModule.getInstance()
            .getVolutionComponentsManager().getComponentByDeviceType(device.getType());

        boolean isAvailable = this.isDeviceAvailable(device, component.getDeviceType());
        String deviceName = device.getName();
        // The icon is chosen by an exact, case-sensitive match on the device name; every name in
        // the isMZCUDevice set shares one icon, and any unknown name falls back to
        // getImageResource.
        if ("Pax Momento".equals(deviceName)) {
            this.setDeviceIcon(view, component.getImageResourceForMom(), isAvailable);
        } else if ("Aviant".equals(deviceName)) {
            this.setDeviceIcon(view, component.getImageResourceForSky(), isAvailable);
        } else if ("FCU".equals(deviceName)) {
            this.setDeviceIcon(view, component.getImageResourceForZirconiaFCU(), isAvailable);
        } else if (this.isMZCUDevice(deviceName)) {
            this.setDeviceIcon(view, component.getImageResourceForZirconia(), isAvailable);
        } else {
            this.setDeviceIcon(view, component.getImageResource(), isAvailable);
        }

        this.setDeviceDescriptions(view, device, component);
        this.setDeviceStatus(view, isAvailable);
        this.setTextsColor(view, isAvailable);
        this.setBleIconColor(view, isAvailable);
        this.setClickHandler(view, holder, isAvailable);
    }

    /**
     * True only for an exact match with one of the five literal names; a null name gives false.
     */
    private boolean isMZCUDevice(final String deviceName) {
        return "Controller".equals(deviceName)
            || "ivConnect".equals(deviceName)
            || "Easy Connect e16".equals(deviceName)
            || "MZCU".equals(deviceName)
            || "ZCU".equals(deviceName);
    }

    private void setClickHandler(final DeviceSelectViewItem view, final ViewHolder holder,
        final boolean isAvailable) {
        // The availability flag is passed to the view together with the listener.
        view.setItemClickListener(v -> {
            // The position is taken at the tap: after removeItem, rows below the removed one are
            // not rebound by notifyItemRemoved. The check skips posting once the list is empty.
            int position = holder.getAdapterPosition();
            if ((this.mVolutionDevices.size() > 0) && (position >= 0)) {
                EventBus.getDefault()
                    .post(new OpenDeviceEvent(this.mVolutionDevices.get(position)));
            }
        }, isAvailable);
    }

    private void setDeviceDescriptions(final DeviceSelectViewItem view,
        final VolutionDevice device, final VolutionComponent component) {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the device id.
        final String deviceDisplayName = device.getDisplayName();
        view.setDeviceName(
            TextUtils.isEmpty(deviceDisplayName) ? device.getDeviceId() : deviceDisplayName);
        // The model name is set only for component types 1 and 0; for any other type
        // setProductModelName is not called during this bind.
        if (component.getDeviceType() == 1) {
            view.setProductModelName("Kinetic");
        } else if (component.getDeviceType() == 0) {
            view.setProductModelName(device.getName());
        }
    }

    private void setBleIconColor(final DeviceSelectViewItem view, final boolean isAvailable) {
        int colorId =
            isAvailable ? R.color.colorAccent : R.color.colorPrimaryLight;
        int color = SDKResourceHelper.getColor(this.mContext, colorId);
        view.setBleIconColor(isAvailable);
    }

    private void setDeviceIcon(final DeviceSelectViewItem view, final int res,
        final boolean isAvailable) {
        // Available devices are tinted with the accent colour and others with the disabled-text
        // colour; SRC_ATOP keeps the drawable's shape and replaces its colours.
        int iconColor = SDKResourceHelper
            .getColor(this.mContext,
                (isAvailable ? R.color.colorAccent : R.color.disabled_text));
        Drawable iconResource = SDKResourceHelper.getDrawable(this.mContext, res);
        iconResource.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        view.setDeviceIcon(iconResource);
    }

    private void setDeviceStatus(final DeviceSelectViewItem view, final boolean isAvailable) {
        int messageId = isAvailable ? R.string.device_select_available
            : R.string.device_select_not_available;
        view.setStatus(messageId);
    }

    private void setTextsColor(final DeviceSelectViewItem view, final boolean isAvailable) {
        // The same colour is applied to all three texts, so an unavailable row is greyed out as a
        // whole.
        int textColorId = (isAvailable ? R.color.primary_text : R.color.disabled_text);
        int textColor = SDKResourceHelper.getColor(this.mContext, textColorId);

        view.setDeviceNameColor(textColor);
        view.setProductModelNameColor(textColor);
        view.setStatusColor(textColor);
    }

    /**
     * Availability depends on the component type: type 1 is never available; type 0 is available
     * only if a scanned entry matches the device; every other type is always available. For
     * example, type 0 with an empty scan list gives false, while type 2 gives true.
     */
    private boolean isDeviceAvailable(final VolutionDevice device, final int deviceType) {
        boolean value;

        if (deviceType == 1) {
            value = false;
        } else if (deviceType == 0) {
            value = this.isDeviceAvailable(device);
        } else {
            value = true;
        }

        return value;
    }

    private boolean isDeviceAvailable(final VolutionDevice device) {
        boolean value = false;

        // Linear scan that stops at the first entry whose match accepts the device; an empty list
        // yields false.
        for (final ScannedDeviceInfo info : this.mAvailableDevices) {
            boolean matching = info.match(device);

            if (matching) {
                value = true;
                break;
            }
        }
        return value;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row uses the same view class, so viewType is ignored and each holder gets a new
        // item view.
        return new ViewHolder(new DeviceSelectViewItem(parent.getContext()));
    }

    /**
     * Updates volution device list.
     *
     * @param devices List of {@link VolutionDevice} added to system.
     */
    public void updateAddedDevices(final List<VolutionDevice> devices) {
        // A null list is ignored and the current rows are kept; otherwise the copy is replaced and
        // every row is rebound.
        if (devices != null) {
            this.mVolutionDevices.clear();
            this.mVolutionDevices.addAll(devices);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Sets the scanned devices that are currently available.
     */
    public void setAvailableDevices(List<ScannedDeviceInfo> availableDevices) {
        // Stores the new reference and rebinds every row, so each device's availability and
        // styling are recomputed.
        this.mAvailableDevices = availableDevices;
        this.notifyDataSetChanged();
    }

    /**
     * The position must be within range, or List.remove throws IndexOutOfBoundsException before
     * any notification happens.
     */
    public void removeItem(int position) {
        this.mVolutionDevices.remove(position);
        this.notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return this.mVolutionDevices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(final DeviceSelectViewItem itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
