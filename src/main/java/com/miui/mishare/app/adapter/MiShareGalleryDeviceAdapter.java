/*
 * Backs the device list of the share view with a RecyclerView adapter keyed by device id. Each
 * change notifies only the affected row, and a click on a row goes to the registered listener.
 */
package com.miui.mishare.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.mishare.app.model2.MiShareDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The share view's list of found devices: a device found again replaces its entry (keeping its task),
 * a lost one is removed. Each row shows the device's name.
 */
public class MiShareGalleryDeviceAdapter extends RecyclerView.Adapter<MiShareGalleryDeviceAdapter.DeviceHolder> {
    /**
     * Holds at most one entry per id when devices arrive only through addOrUpdateDevice; lookups
     * take the first match.
     */
    protected final List<MiShareDevice> mDevices = new ArrayList<>();
    public OnDeviceClickListener mOnDeviceClickListener;

    public interface OnDeviceClickListener {
        void onDeviceClick(MiShareDevice device);
    }

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        public final TextView mName;

        public DeviceHolder(TextView name) {
            super(name);
            mName = name;
        }
    }

    /**
     * A device found again replaces its entry in place but inherits taskId, deviceStatus and files
     * from the old one. Without this, the new object's freshly generated taskId would detach a
     * send already in progress. An unknown id is appended as the last row.
     */
    public void addOrUpdateDevice(MiShareDevice device, Context ctx) {
        for (int i = 0; i < mDevices.size(); i++) {
            MiShareDevice old = mDevices.get(i);
            if (old.deviceId.equals(device.deviceId)) {
                device.taskId = old.taskId;
                device.deviceStatus = old.deviceStatus;
                device.files = old.files;
                mDevices.set(i, device);
                notifyItemChanged(i);
                return;
            }
        }
        mDevices.add(device);
        notifyItemInserted(mDevices.size() - 1);
    }

    /**
     * Removes the first entry with that id; an unknown id changes nothing.
     */
    public void removeDevice(String deviceId) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).deviceId.equals(deviceId)) {
                mDevices.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void clear() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    public boolean devicesEmpty() {
        return mDevices.isEmpty();
    }

    public MiShareDevice getDeviceById(String deviceId) {
        for (MiShareDevice device : mDevices) {
            if (device.deviceId.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so edits made through it bypass the adapter's notifications.
     */
    public List<MiShareDevice> getDevices() {
        return mDevices;
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        MiShareDevice device = mDevices.get(position);
        String name = device.remoteDevice.getExtras().getString("name");
        // Falls back to the device id when the service gave no "name" extra.
        holder.mName.setText(name != null ? name : device.deviceId);
        holder.itemView.setOnClickListener(v -> {
            if (mOnDeviceClickListener != null) {
                mOnDeviceClickListener.onDeviceClick(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }
}
