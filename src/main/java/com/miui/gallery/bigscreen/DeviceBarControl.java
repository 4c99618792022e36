/*
 * Keeps a device picker, the connection controller and the UI listener in step while photos are
 * sent to a big screen. Controller callbacks update the picker's list and turn connect results
 * into codes posted to mHandler, whose handleMessage does the state changes. A tap on a device
 * posts code 5, which releases the old link and calls switch2TV; that shows the mask, starts a
 * self-reposting icon toggle (code 2) and posts code 6 to connect. The response then marks the
 * link connected (3), falls back to local (1) or reports a timeout (4). mConnectState and pending
 * code-2 messages are the shared state, and switch2Local always removes code 2 so toggling stops.
 */
package com.miui.gallery.bigscreen;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.ui.SynchronizedHandler;

import java.util.ArrayList;

public class DeviceBarControl implements
        ConnectControl.ConnectListener, DeviceWidget.BarListener {
    private DeviceWidget mWidget = null;
    private ConnectControl.InnerUIListener mListener;
    /**
     * Static, so every instance shares it, and each constructor sets it again to
     * ConnectControl.getInstance().
     */
    private static ConnectControl mConnectController;

    // 1: released, 2: connecting, 3: connected
    private int mConnectState = 1;
    private static final String TAG = "grab_device_bar_con";
    /**
     * Delay in milliseconds between icon toggles, and before a tapped device switch runs; 200
     * gives five toggles a second.
     */
    private int SEND_ANI_INTERVAL = 200;
    private Handler mHandler;

    public DeviceBarControl(GalleryActivity activity, DeviceWidget deviceBar, ConnectControl.InnerUIListener listener) {
        mConnectController = ConnectControl.getInstance();
        mWidget = deviceBar;

        //set mDeviceBar invisible
        mWidget.setVisibility(View.GONE);
        mWidget.setupBarListener(this);
        mListener = listener;

        // Message codes here must match the ones posted below; any unknown code throws
        // AssertionError.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1: {
                        // release connect
                        switch2Local(2);
                        break;
                    }
                    case 2: {
                        // change icon
                        if (mListener != null) {
                            mListener.toggleActive();
                        }
                        // Reposts itself, so the icon keeps toggling every SEND_ANI_INTERVAL until
                        // some path calls removeMessages(2).
                        mHandler.sendEmptyMessageDelayed(2, SEND_ANI_INTERVAL);
                        break;
                    }
                    case 3: {
                        // set active
                        if (mListener != null) {
                            mListener.setControlActive(true);
                        }
                        break;
                    }
                    case 4: {
                        // time out
                        Log.v(TAG, "show toast");
                        switch2Local(2);
                        if (mListener != null) {
                            mListener.showToast("timeout");
                        }
                        break;
                    }
                    case 5: {
                        // switch TV
                        Log.v(TAG, "do switch TV");
                        mConnectController.release();
                        String newSerName = (String) message.obj;
                        switch2TV(newSerName);
                        break;
                    }
                    case 6: {
                        // connect photo server
                        String deviceName = (String) message.obj;
                        connectPhotoServer(deviceName);
                        break;
                    }
                    case 7: {
                        //reset icon
                        switch2Local(2);
                        //refresh bottom toolbar
                        showBigScreenButton();
                        break;
                    }
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    /**
     * Returns early when the widget already matches the request, so a second VISIBLE does not
     * reopen the dialog; any value other than VISIBLE counts as hidden.
     */
    public void setVisibility(int visibility, boolean showAni) {
        boolean curVisi = isShow();
        if ((visibility == View.VISIBLE && curVisi)
                || (visibility != View.VISIBLE && !curVisi)) {
            return;
        }
        if (showAni) {
            if (visibility == View.VISIBLE) {
                mWidget.setVisibility(View.VISIBLE);
            } else {
                mWidget.setVisibility(View.GONE);
            }
        } else {
            mWidget.setVisibility(visibility);
        }
    }

    public int getConnectState() {
        return mConnectState;
    }

    public boolean hasAirkanDevice() {
        return mWidget.hasAirkanDevice();
    }

    public boolean isShow() {
        return mWidget.isShowing();
    }

    /**
     * With only the local entry left there is nothing to connect to, so the icon toggling is
     * stopped before the listener is told whether to offer the big-screen button.
     */
    public void showBigScreenButton() {
        if (mListener != null) {
            boolean hasAirkanDevice = mWidget.hasAirkanDevice();
            if (!hasAirkanDevice) {
                mHandler.removeMessages(2);
            }
            mListener.showBigScreenButton(hasAirkanDevice);
        }
    }

    @Override
    public void onDevicesAvailable(ArrayList<String> deviceList) {
        Log.v(TAG, "onDevicesAvailable");
        showThread();
        Utils.assertTrue(deviceList.size() > 0);
        for (int i = 0; i < deviceList.size(); i++) {
            mWidget.addNewDevice(deviceList.get(i), false);
        }
        showBigScreenButton();
    }

    @Override
    public void onDeviceRefresh(ArrayList<String> deviceList, String curDevice) {
        Log.v(TAG, "onDeviceRefresh");
        Utils.assertTrue(deviceList.size() > 0);
        // True when the active entry changed, e.g. the current device newly appeared or focus fell
        // back to the local entry; the listener's icon is flipped to match.
        boolean toggle = mWidget.refreshDevices(deviceList, curDevice);
        if (toggle) {
            // change icon
            mListener.toggleActive();
        }
        showBigScreenButton();
        // if state is connect to one device and we don't refresh icon
        if (curDevice != null && mConnectState != 3) {
            mConnectState = 3;
        }
    }

    @Override
    public void onDevicesAdded(String newDevice) {
        Log.v(TAG, "onDevicesAdded");
        showThread();
        mWidget.addNewDevice(newDevice, TextUtils.equals(newDevice, mConnectController.getCurConnectedDevice()));
        showBigScreenButton();
    }

    @Override
    public void onDeviceRemoved(String removeDevice) {
        Log.v(TAG, "onDeviceRemoved");
        showThread();
        // Unknown names are ignored. Removing the connected device also moves the widget's active
        // entry back to the local one, so the mask is cleared here.
        if (mWidget.contains(removeDevice)) {
            boolean activeRemoved = mWidget.removeDevice(removeDevice);
            // if we remove current connected device, set mask.
            if (activeRemoved && mListener != null) {
                mListener.setControlActive(false);
            }
            showBigScreenButton();
        }
    }

    //refresh messageHidingLayout
    @Override
    public void onPhotoConnectResponse(int result) {
        Log.v(TAG, "onPhotoConnectResponse");
        showThread();

        // 1 means connected; 0 falls back to local without calling release (switch2Local(2)); any
        // other value takes the timeout path, which also shows a toast.
        if (1 == result) {
            mConnectState = 3;
            mHandler.removeMessages(2);
            // Code 2 is removed first so a queued toggle cannot flip the icon after it is set
            // active.
            mHandler.sendEmptyMessage(3);
            if (mListener != null) {
                mListener.refreshHidingMessage();
            }
        } else if (result == 0) {
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onPhotoConnectReleased() {
        Log.v(TAG, "onPhotoConnectReleased");
        showThread();
        mHandler.sendEmptyMessage(7);
    }

    @Override
    public void onDeviceClicked(String deviceName) {
        // Main thread.
        Log.v(TAG, "onDeviceClicked");
        showThread();

        //user click the connected device to disconnect it.
        if (!TextUtils.isEmpty(mConnectController.getCurConnectedDevice())
                && mConnectController.getCurConnectedDevice().equals(deviceName)) {
            Log.v(TAG, "active release by user");
            mHandler.removeMessages(2);
            switch2Local(1);
        }
        //user click the unactive 'mobile' to disconnect TV.
        else if (deviceName.equals(DeviceWidget.MOBILE_NAME)) {
            switch2Local(1);
        }
        //user click the unactive device to send connect.
        else {
            // Runs after SEND_ANI_INTERVAL on the handler, which releases the old link before
            // connecting.
            sendSwitchTV(deviceName);
        }
        // DeviceWidget has already moved its active index to the tapped entry before calling here.
        mWidget.setVisibility(View.GONE);
    }


    // ------------
    // Utility
    // ------------
    public void switch2Local(int activeRelease) {
        mConnectState = 1;
        // 1: released by the user, so release the connection actively
        if (activeRelease == 1) {
            mConnectController.release();
        }
        mWidget.removeActive();
        mHandler.removeMessages(2);
        if (mListener != null) {
            mListener.setControlActive(false);
        }
    }

    /**
     * Sets connecting state (2) and starts the icon toggle before the connect, which is posted as
     * code 6 so it runs after the current message finishes.
     */
    public void switch2TV(String deviceName) {
        //change TV state
        mConnectState = 2;

        if (mListener != null) {
            //refresh MessageHiding control, show mask
            mListener.setControlActive(true);
        }
        //start change icon task
        mHandler.sendEmptyMessageDelayed(2, SEND_ANI_INTERVAL);

        Message msg = mHandler.obtainMessage();
        msg.what = 6;
        msg.obj = deviceName;
        mHandler.sendMessage(msg);
    }

    public void connectPhotoServer(String serverName) {
        mConnectController.connectPhotoServer(serverName);
        mConnectController.showType(false,0,0);
    }

    public String getCurDeviceName() {
        return mConnectController.getCurConnectedDevice();
    }

    @Override
    public void onHideAlertDialog() {
        mWidget.setVisibility(View.GONE);
    }

    private void showThread() {
        Log.v(TAG, "thread: " + Thread.currentThread().getName());
    }

    /**
     * The device name travels in obj; handler case 5 casts it back to String.
     */
    private void sendSwitchTV(String deviceName) {
        Message msg = mHandler.obtainMessage(5);
        msg.obj = deviceName;
        mHandler.sendMessageDelayed(msg, SEND_ANI_INTERVAL);
    }
}
