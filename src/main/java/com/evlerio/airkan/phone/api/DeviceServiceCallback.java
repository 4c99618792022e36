/*
 * Receives device events from the Airkan client service over Binder and hands them to a
 * DeviceManager. Added, removed and connected devices are posted to the manager's addDevice,
 * removeDevice and addConnectedDevice on this object's Handler, so the manager's list changes only
 * on that thread. Events that arrive before setAirkanDeviceManager is called are logged and
 * dropped. onServiceInform only logs the names it receives.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;

/**
 * Service callback for phone clients
 * 
 *
 */
public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {
	/**
	 * Posts to the Looper of the thread that creates this object. DeviceManager creates it in a
	 * field initializer, so both handlers share that thread.
	 */
	private Handler mHandler = new Handler();

	private DeviceManager mDeviceManager = null;

	public void setAirkanDeviceManager(DeviceManager deviceManager) {
		this.mDeviceManager = deviceManager;
	}

	@Override
	public void onServiceInform(ParcelDeviceData[] namelist)
			throws RemoteException {
		Log.d("DSC", "services: ");
		for (int i = 0; i < namelist.length; i++) {
			Log.i("DSC", "serviceInform [" + i + "] " + namelist[i].mName);
		}
	}

	@Override
	public void onDeviceAdded(final ParcelDeviceData device)
			throws RemoteException {
		Log.d("DSC", "onDeviceAdded");
		if (mDeviceManager == null) {
			Log.w("DSC", "device handler is not available");
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d("DSC", "to call addDevice");
				mDeviceManager.addDevice(device);

			}
		});
	}

	@Override
	public void onDeviceRemoved(final ParcelDeviceData device)
			throws RemoteException {
		Log.d("DSC", "onDeviceRemoved");
		if (mDeviceManager == null) {
			Log.w("DSC", "device handler is not available");
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d("DSC", "to call removeDevice");
				mDeviceManager.removeDevice(device);

			}
		});
	}

	/**
	 * A RemoteException from the stub's dispatch is logged, and the transaction is reported as not
	 * handled by returning false. Runtime exceptions are logged and rethrown.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		try {
			return super.onTransact(code, data, reply, flags);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			Log.w("DSC", "Unexpected remote exception" + e.toString());
			throw e;
		}
		return false;
	}

	@Override
	public void onDeviceConnected(final ParcelDeviceData device)
			throws RemoteException {
		Log.d("DSC", "onDeviceConnected");
		if (mDeviceManager == null) {
			Log.w("DSC", "video manager not available");
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d("DSC", "to call addDevice");
				mDeviceManager.addConnectedDevice(device);

			}
		});
	}

}
