/*
 * Starts a connection from this app to a selected Airkan device through the client service held by
 * a DeviceManager. A caller picks the target with setSvrName, which resolves the name in the
 * manager's device list. connect then posts the remote connect request on a Handler. The result of
 * authentication comes back later through onAuthPassed, which stores the flag and the server
 * handle.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

public class ConnectionManager {
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this manager.
     */
    protected Handler mHandler = new Handler();
    protected int mServiceHandle = 0;
    protected boolean mIsAuthPassed = false;
    protected String mAppName = null;
    protected DeviceManager mAirkanDeviceManager = null;
    private OnConnectionStatusChangeListener mOCSCL = null;
    protected final String AIRKAN_TYPE = "_airkan._tcp.local.";
	protected boolean mIsConnecting = false;

    private ConnectionManager(String appName) {
        init();
        this.mAppName = appName;
    }

    private void init() {
        mServiceHandle = 0;
        mIsAuthPassed = false;
    }

    /**
     * A null manager is only logged here; setSvrName and connect throw AirkanException later
     * instead.
     */
    ConnectionManager(String appName, DeviceManager deviceManager) {
        this(appName);
        this.mAirkanDeviceManager = deviceManager;
        if (mAirkanDeviceManager == null) {
            Log.e("ACM", "device manager is null");
        }
    }

    /**
     * Selects the device to connect to.
     * 
     * @throws AirkanException if the device manager is null
     */
    void setSvrName(String svrName) throws AirkanException {
        if (mAirkanDeviceManager == null) {
            throw new AirkanException("device manager is null");
        }
        mAirkanDeviceManager.setConnectDevice(svrName);
    }

    /**
     * If the name matches no device, the manager's current device becomes null and the request
     * goes out with a null device name.
     */
    void connect(String svrName) throws AirkanException {
        setSvrName(svrName);
        connect();
    }

	void connect() throws AirkanException {
		mIsConnecting = true;
		if (mAirkanDeviceManager == null) {
			throw new AirkanException("device manager is null");
		}
		final IAirkanClientService myService = mAirkanDeviceManager
				.getService();
		if (myService == null) {
			Log.e("ACM",
					"Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException(
					"Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
		}
		// The remote call runs later on the handler, so connect returns before the request is
		// sent. A nonzero return or a thrown exception is only logged and never reaches the
		// caller.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					int ret = myService.connect(mAppName,
							mAirkanDeviceManager.getConnectDeviceName());
					if (ret == 0) {
						Log.d("ACM", "send authentication request success.");
					} else {
						Log.e("ACM", "send authentication request failed.");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

	}

	void onAuthPassed(boolean authPassed, int serverHandle) {
		mIsAuthPassed = authPassed;
		mServiceHandle = serverHandle;
	}

    public interface OnConnectionStatusChangeListener {
        void onDisconnected();

        void onReleased();
    }
}
