/*
 * Holds the selectable device names, with the local device added first at index 0, plus the index
 * of the active entry, and shows them as a single-choice AlertDialog. Adds, removals and refreshes
 * keep mActiveDeviceIndex naming the same device after the list shifts, and call invalidate, which
 * rebuilds the dialog only while it shows. A tap on another entry moves the active index and hands
 * the name to the BarListener; a tap on the active entry just closes the dialog.
 */
package com.miui.gallery.bigscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.common.Log;

import java.util.ArrayList;

public class DeviceWidget implements DialogInterface.OnClickListener {

    private ArrayList<String> mDeviceList;
    /**
     * -1 only until the constructor adds the local entry as active, which sets it to 0.
     */
    private int mActiveDeviceIndex = -1;
    private BarListener mBarListener;

    /**
     * Static and set from a string resource by each constructor; refreshDevices and
     * DeviceBarControl compare names against it.
     */
    public static String MOBILE_NAME;

    private AlertDialog.Builder mAlertDialogBuilder;
    private AlertDialog mAlertDialog;
    private boolean mIsAlertDialogShowing = false;

    public DeviceWidget(Context context, ArrayList<String> deviceList) {
        mDeviceList = new ArrayList<>();
        mAlertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.alert_dialog_title);


        MOBILE_NAME = context.getString(R.string.this_device);
        //Add the default device as mobile phone.
        addNewDevice(MOBILE_NAME, R.drawable.ic_device_phone, R.drawable.ic_device_phone_active, true);
        for (String d : deviceList) {
            addNewDevice(d, false);
        }
    }

    public void setupBarListener(BarListener listener) {
        mBarListener = listener;
    }

    /**
     * The local entry counts as one, so true means at least one other device is listed.
     */
    public boolean hasAirkanDevice() {
        //Only have the Mobile Device on the device list.
        return mDeviceList.size() > 1;
    }

    public void addNewDevice(String deviceName, boolean focus) {
        addNewDevice(deviceName, R.drawable.ic_device_tv, R.drawable.ic_device_tv_active, focus);
    }

    private void addNewDevice(String deviceName, int res, int activeRes, boolean isActive) {
        // Duplicates are ignored along with their isActive flag, so re-adding a device never moves
        // focus.
        boolean already = mDeviceList.contains(deviceName);
        if (!already) {
            mDeviceList.add(deviceName);

            if (isActive) {
                mActiveDeviceIndex = mDeviceList.size() - 1;
                invalidate();
            }
        }
    }

    /**
     * Refresh devices.
     *
     * @return whether the active device needs to be toggled
     */
    public boolean refreshDevices(ArrayList<String> devices, String curDevice) {
        //Remove those devices are not existed.
        boolean findInOldDeviceList[] = new boolean[devices.size()];
        for (int i = 0; i < devices.size(); i++) findInOldDeviceList[i] = false;
        // Example: list [local, A, B] with active 2, devices [B, C], curDevice B. A is missing, so
        // removeDevice(A) drops active to 1 and i-- rechecks index 1, now B, marking flag 0. C is
        // then appended inactive, and curDevice B is found at 1, so the result is false.
        for (int i = 0; i < mDeviceList.size(); i++) {
            String oldOne = mDeviceList.get(i);
            if (TextUtils.equals(oldOne, MOBILE_NAME)) continue;
            boolean shouldRemoveDevice = true;
            for (int j = 0; j < devices.size(); j++) {
                String newOne = devices.get(j);
                if (TextUtils.equals(oldOne, newOne)) {
                    //Keep the old one, add nothing.
                    findInOldDeviceList[j] = true;
                    shouldRemoveDevice = false;
                    break;
                }
            }
            if (shouldRemoveDevice) {
                removeDevice(oldOne);
                // the next device has moved into this position
                i--;
            }
        }
        boolean togglActive = false;
        // New names are appended; one equal to curDevice becomes active and counts as a toggle.
        for (int i = 0; i < devices.size(); i++) {
            if (!findInOldDeviceList[i]) {
                boolean isActive = TextUtils.equals(devices.get(i), curDevice);
                addNewDevice(devices.get(i), isActive);
                if (isActive) {
                    //Need to toggle active.
                    togglActive = true;
                }
            }
        }
        if (curDevice != null) { //Connecting to TV.
            int index = mDeviceList.indexOf(curDevice);
            // If curDevice is not listed, the active index is left as it was.
            if (index != -1 && mActiveDeviceIndex != index) {
                mActiveDeviceIndex = index;
            }
        } else { //No TV connected, re-focus the This-Device.
            if (mActiveDeviceIndex != 0) {
                mActiveDeviceIndex = 0;
                //Need to toggle active, re-focus to Mobile Device.
                togglActive = true;
            }
        }
        return togglActive;
    }

    /**
     * An earlier removal shifts the active index down so it still names the same device, e.g.
     * removing index 1 with active 3 gives 2. Removing the active entry moves focus to index 0 and
     * returns true; any other case, including a name not found, returns false.
     */
    public boolean removeDevice(String deviceName) {
        final int count = mDeviceList.size();
        for (int i = 0; i < count; i++) {
            String deviceItem = mDeviceList.get(i);
            if (deviceItem.equals(deviceName)) {
                mDeviceList.remove(deviceName);

                if (mActiveDeviceIndex == i) {
                    mActiveDeviceIndex = 0;
                    invalidate();
                    return true;
                } else if (i < mActiveDeviceIndex) {
                    mActiveDeviceIndex--;
                }
                invalidate();
                break;
            }
        }
        return false;
    }

    public boolean contains(String deviceName) {
        return mDeviceList.contains(deviceName);
    }

    /**
     * only remove the active, keep the position
     */
    public void removeActive() {
        if (mActiveDeviceIndex == -1) {
            Log.e("grap_device_bar", "Why null activeItem");
            return;
        }
        Log.v("grap_device_bar", "~~~~remove the active for device");
        Log.v("grap_device_bar", "the current thread is: " + Thread.currentThread().getName());

        // Index 0 is the local entry, so the dialog's check mark returns to this device.
        mActiveDeviceIndex = 0;
    }

    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mIsAlertDialogShowing = true;
            // The list is copied at each show, with mActiveDeviceIndex as the checked item; a new
            // dialog is built every time.
            String[] deviceArr = mDeviceList.toArray(new String[mDeviceList.size()]);
            mAlertDialogBuilder.setSingleChoiceItems(deviceArr, mActiveDeviceIndex, this);
            mAlertDialog = mAlertDialogBuilder.show();
            Log.i("grap_device_bar", "showAlertDialog: " + mAlertDialog);
        } else if (mAlertDialog != null) {
            mIsAlertDialogShowing = false;
            // The dialog is dismissed; the next show replaces the reference.
            mAlertDialog.dismiss();
        }
    }

    private void invalidate() {
        // Only rebuilt while showing; changes made while hidden take effect on the next show.
        if (mIsAlertDialogShowing) {
            setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return mIsAlertDialogShowing;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mBarListener != null) {
            // which is a position in the array built by setVisibility.
            if (mActiveDeviceIndex == which) {
                setVisibility(View.GONE);
            } else {
                mActiveDeviceIndex = which;
                // The index is moved before the listener runs, so the hide and switch that follow
                // in DeviceBarControl see the new selection.
                mBarListener.onDeviceClicked(mDeviceList.get(mActiveDeviceIndex));
            }
        }
    }

    public interface BarListener {
        void onDeviceClicked(String device);
    }
}
