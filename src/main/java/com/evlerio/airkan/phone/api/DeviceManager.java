/*
 * Binds the Airkan client service and an HTTP service through Android intents, keeps local copies
 * of known devices, and tells an OnDeviceChangeListener of changes on its Handler. open() starts
 * both binds. When the client service connects, the connection posts onOpened() and registers
 * DeviceServiceCallback, whose events come back as addDevice, removeDevice and addConnectedDevice.
 * queryDevices refills the local list from the service, findDevice searches it by name, and
 * setConnectDevice picks the current device that ConnectionManager reads. close() stops the HTTP
 * daemon, notifies internal listeners, removes the callback and unbinds.
 */
package com.evlerio.airkan.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages Airkan devices, need specified context to initialize.
 * 
 *
 */
public class DeviceManager {
	private OnDeviceChangeListener mODCL = null;

	/**
	 * Set in onServiceConnected and cleared on disconnect or close; the remote calls here check it
	 * for null first.
	 */
	private IAirkanClientService mAirkanClientService = null;

	private Handler mHandler = new Handler();

	/**
	 * mIsBoundSuccess means the service connection has arrived. mIsBindCallSuccess only means
	 * bindService accepted the request, and it decides whether close must unbind.
	 */
	private boolean mIsBoundSuccess = false;
	private boolean mIsBindCallSuccess = false;
	private Context mContext = null;
	private DeviceServiceCallback mCallback = new DeviceServiceCallback();
	/**
	 * Chosen by setConnectDevice or addConnectedDevice. It is null when no name matched, which
	 * makes the getConnectDevice getters return null.
	 */
	private ParcelDeviceData mCurrentDev;
	private boolean mBTSpeakerConnected = false;

	/**
	 * Holds copies made with ParcelDeviceData's copy constructor, not the objects handed in by the
	 * service or the caller.
	 */
	private List<ParcelDeviceData> mParcelDeviceDataList = new ArrayList<ParcelDeviceData>();

	public interface OnDeviceChangeListener {
		// Called when device is found;
		void onDeviceAdded(ParcelDeviceData device);

		// Called when device is down.
		void onDeviceRemoved(ParcelDeviceData device);
		
		void onBTDeviceAutoConnected(ParcelDeviceData device);
		
		void onOpened();
	}

	interface IInternalListener {
		void onClosed();
	}

	private IInternalListener mInternalListener = null;

	private IInternalListener mInternalListenerPhoto = null;

	private IHttpService mHttpService = null;
	private boolean mIsHttpBoundSuccess = false;
	private boolean mIsHttpBindCallSuccess = false;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAirkanClientService = IAirkanClientService.Stub
					.asInterface(service);
			mIsBoundSuccess = true;

			// Posted to this manager's handler rather than run inside onServiceConnected itself.
			mHandler.post(new Runnable()

			{

				@Override
				public void run() {
					onOpened();
					registerCallback();

				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mHandler.post(new Runnable()

			{

				@Override
				public void run() {
					removeCallback();
				}
			});
			mAirkanClientService = null;
			mIsBoundSuccess = false;
		}
	};

	/**
	 * @param context
	 *            : context
	 * @param initCallback
	 *            : callback on initializing
	 */
	public DeviceManager(Context context, OnDeviceChangeListener initCallback) {
		this(context);
		this.mODCL = initCallback;
	}

	/**
	 * Without a listener, device and open events are still tracked, but no one is notified.
	 */
	public DeviceManager(Context context) {
		init();
		this.mContext = context;

	}

	private void init() {
		mIsBoundSuccess = false;
		mIsBindCallSuccess = false;
		mIsHttpBoundSuccess = false;
		mIsHttpBindCallSuccess = false;
		Log.w("ADM", "Airkan version: 2013-12-11");
	}

	void setInternalListenerPhoto(IInternalListener listener) {
		mInternalListenerPhoto = listener;
	}

	/**
	 * Replaces the current device even on a miss: an unknown name sets it to null.
	 */
	void setConnectDevice(String aDevName) {
		Log.d("ADM", "setConnectDevice : " + aDevName);
		mCurrentDev = findDevice(aDevName);

	}

	public String getConnectDeviceName() {
		if (mCurrentDev != null) {
			return mCurrentDev.mName;
		}
		return null;
	}

	String getConnectDeviceIP() {
		if (mCurrentDev != null) {
			return mCurrentDev.ip;
		}
		return null;
	}

	String getConnectDeviceText() {
		if (mCurrentDev != null) {
			Log.e("ADM", "extratext: " + mCurrentDev.extraText);
			return mCurrentDev.extraText;
		}
		return null;
	}

	String getLocalDevicename() {
		// Xiaomi devices get a fixed name; any other maker is returned upper-cased, e.g. samsung
		// becomes SAMSUNG.
		if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
			return "小米手机";
		}
		return Build.MANUFACTURER.toUpperCase();
	}

    /**
     * Must wait until onOpened being called. Is used to
     * initialize IAirkanClientService.
     */
    public boolean open() {
        // A failed HTTP bind is only logged and does not stop the client bind.
        try {
            bindHttpService();
        } catch (AirkanException e) {
            e.printStackTrace();
        }

        // The callback must point at this manager before the service can deliver events through
        // it.
        mCallback.setAirkanDeviceManager(this);
        // When the service is already connected, no new bind is made and the earlier bind result
        // is returned. A true result means the request was accepted, not that onOpened has run.
        if (!mIsBoundSuccess) {

            mIsBindCallSuccess = mContext.bindService(new Intent(
                    "evlerio.airkan.phone.aidl.IAirkanClientService"),
                    serviceConnection, Context.BIND_AUTO_CREATE);

            if (mIsBindCallSuccess) {
                Log.d("ADM", "bind IAirkanClientService.");
            } else {
                Log.e("ADM", "bind IAirkanClientService failed.");
            }
        }

        return mIsBindCallSuccess;
    }

    /**
     * close AirkanClientService and do some clear up.
     */
    public void close() {

        try {
            unbindHttpService();
        } catch (AirkanException e) {
            e.printStackTrace();
        }

        // Internal listeners hear of the close before the client service reference is dropped.
        if (mInternalListener != null) {
            mInternalListener.onClosed();
        }

        if (mInternalListenerPhoto != null) {
            mInternalListenerPhoto.onClosed();
        }

        if (mIsBoundSuccess) {
            // removeCallback needs the service reference, so it runs before the field is nulled.
            removeCallback();
            mIsBoundSuccess = false;
            mAirkanClientService = null;
        } else {
            Log.w("ADM", "IAirkanVideoClientService not bound.");
        }
        if (mIsBindCallSuccess) {
            mContext.unbindService(serviceConnection);
            mIsBindCallSuccess = false;
        }

    }
    
	/**
	 * query the available devices from the service
	 * @param parcelDeviceDataList
	 * @throws AirkanException
	 */
	public void queryDevices(List<ParcelDeviceData> parcelDeviceDataList)
			throws AirkanException {
		Log.d("ADM", "to query services");
		// The service fills the caller's list. The local list is then rebuilt from copies of it,
		// replacing earlier entries.
		if (mAirkanClientService != null) {
			try {
				mAirkanClientService.queryDevices(parcelDeviceDataList);
				Log.i("ADM", "total devices:" + parcelDeviceDataList.size());
				mParcelDeviceDataList.clear();
				for (ParcelDeviceData pdd : parcelDeviceDataList) {
					ParcelDeviceData newpdd = new ParcelDeviceData(pdd);
					mParcelDeviceDataList.add(newpdd);
				}
			} catch (RemoteException e) {
				Log.e("ADM", "queryDevices error:" + e.toString());
				// Remote and other failures are both rethrown as AirkanException carrying the
				// original message.
				throw new AirkanException("queryDevices error:" + e.toString());
			} catch (Exception ex) {
				Log.e("ADM", "queryDevices error:" + ex.toString());
				throw new AirkanException("queryDevices error:" + ex.toString());
			} finally {
				// Runs whether the query worked or failed, registering the device callback again.
				registerCallback();
			}
		} else {
			Log.e("ADM", "Service not bounded.");
			throw new AirkanException("service not bounded");
		}
	}

	// accessible within the package, thus marked as default
    IAirkanClientService getService() {
        return mAirkanClientService;
    }

    private boolean bindHttpService() throws AirkanException {

        // Skips the bind when already connected; the return value reports the last bindService
        // result.
        if (!mIsHttpBoundSuccess) {
            if (mContext == null) {
                throw new AirkanException("Context is null.");
            }

            mIsHttpBindCallSuccess = mContext.bindService(
                    new Intent("evlerio.airkan.http.aidl.IHttpService"),
                    mHttpServiceConnection, Context.BIND_AUTO_CREATE);

            if (mIsHttpBindCallSuccess) {
                Log.d("ADM", "bind IHttpService.");
            } else {
                Log.e("ADM", "bind IHttpService failed.");
            }
        }
        return mIsHttpBindCallSuccess;
    }

    private void unbindHttpService() throws AirkanException {

        // The HTTP daemon is stopped only when the connection has arrived. Unbinding depends on
        // the bind call instead, and it clears all HTTP state.
        if (mIsHttpBoundSuccess) {
            try {
                mHttpService.stopHttpd();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.w("ADM", "IHttpService not bound.");
        }

        if (mIsHttpBindCallSuccess) {
            if (mContext == null) {
                throw new AirkanException("Context is null.");
            }
            mContext.unbindService(mHttpServiceConnection);
            mIsHttpBindCallSuccess = false;
            mIsHttpBoundSuccess = false;
            mHttpService = null;
        }
        Log.d("ADM", "unbindHttpService done");
    }

	private ServiceConnection mHttpServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mHttpService = IHttpService.Stub.asInterface(service);
			mIsHttpBoundSuccess = true;
			Log.d("ADM", "HttpService bounded");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mHttpService = null;
			mIsHttpBoundSuccess = false;
		}
	};

	/**
	 * register the callback with IAirkanClientService
	 */
	private void registerCallback() {
		try {
			// Failures are logged, not thrown, so callers and posted runnables carry on.
			if (mAirkanClientService != null) {
				mAirkanClientService.registerDeviceCallback(mCallback);
			} else {
				Log.e("ADM", "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e("ADM", "register callback error. " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * release the callback
	 */
	private void removeCallback() {
		try {
			if (mAirkanClientService != null) {
				mAirkanClientService.removeDeviceCallback();
			} else {
				Log.e("ADM", "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e("ADM", "Remove callback error. " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * add the device into list
	 * @param device
	 */
	void addDevice(final ParcelDeviceData device) {
		Log.i("ADM", "add device");
		// Stores a copy but passes the original to the listener. No check for an existing name is
		// made, so a repeated add leaves two entries and findDevice returns the first.
		ParcelDeviceData newpdd = new ParcelDeviceData(device);
		mParcelDeviceDataList.add(newpdd);
		if (mODCL != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mODCL.onDeviceAdded(device);
				}
			});
		}
	}

	/**
	 * remove the device from list
	 * @param device
	 */
	void removeDevice(final ParcelDeviceData device) {
		Log.i("ADM", "remove device");
		// Removes only the first entry with that name; the listener is told even when nothing
		// matched.
		ParcelDeviceData pdd = findDevice(device.mName);
		if (pdd != null) {
			mParcelDeviceDataList.remove(pdd);
		}
		if (mODCL != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mODCL.onDeviceRemoved(device);
				}
			});
		}
	}

	/**
	 * find the device by name
	 * @param name: device name
	 * @return the device object
	 */
	ParcelDeviceData findDevice(String name) {
		Log.d("ADM", "findDevice " + name);
		// The match is case-insensitive and the first match wins, e.g. "TV" finds "tv". An entry
		// with a null name throws inside the try and is skipped, and a null name argument matches
		// nothing.
		for (ParcelDeviceData data : mParcelDeviceDataList) {

			try {
				if (data.mName.equalsIgnoreCase(name)) {
					return data;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Log.d("ADM", "findDevice return null");
		return null;
	}

	/**
	 * get the device type by name
	 * @param name: device name
	 * @return the device type
	 */
	String getType(String name) {
		// Null when no device has that name.
		ParcelDeviceData pdd = findDevice(name);
		if (pdd != null) {
			return pdd.mType;
		}
		return null;
	}

	/**
	 * notify the caller that the IAirkanClientService has been bound.
	 * the callback is posted to the handler.
	 */
	private void onOpened() {
		Log.i("ADM", "onOpened");
		// A second post, so the listener's onOpened runs after the runnable that called this has
		// finished, including its registerCallback.
		if (mODCL != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mODCL.onOpened();
				}
			});
		}
	}

	/**
	 * add the connected device into list and make it the current one.
	 * @param device
	 */
	void addConnectedDevice(final ParcelDeviceData device) {
		if (device == null) {
			Log.w("ADM", "not valid device");
			return;
		}
		// The stored copy becomes the current device, so getConnectDeviceName reports it right
		// away.
		ParcelDeviceData newpdd = new ParcelDeviceData(device);
		mParcelDeviceDataList.add(newpdd);
		mCurrentDev = newpdd;
		Log.i("ADM", "add connected device : " 
				+ device.mName 
				+ " type : " 
				+ device.mType);
		if (mODCL != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// mBTSpeakerConnected is set only here, so it stays false when there is no
					// listener.
					mODCL.onBTDeviceAutoConnected(device);
					mBTSpeakerConnected = true;
				}
			});
		}
	}

}
