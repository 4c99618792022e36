/*
 * Wraps a vendor audio HAL binder service behind the SeaAudio interface as a lazily created
 * singleton. Construction blocks until the declared service is available and stores its proxy in
 * mService. The init, process and release methods forward their arguments to that proxy and turn a
 * RemoteException into the matching negative SeaAudioStatus code. releaseServer clears the static
 * instance, so the next getInstance builds a new object that connects again.
 */
package com.xiaomi.seaaudio.lib;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import vendor.xiaomi.hardware.seaaudio.ISeaAudio;

public class SeaAudioImpl implements SeaAudio {

    private static final String TAG = "SeaAudioImpl";
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SeaAudioImpl instance = null;
    private ISeaAudio mService;

    private void serviceSetup()
        throws RemoteException
    {
        mService = ISeaAudio.Stub.asInterface(ServiceManager.waitForDeclaredService("vendor.xiaomi.hardware.seaaudio.ISeaAudio/default"));
        Log.d(TAG, "Setup done");
    }

    public synchronized String getInterfaceHash()
        throws RemoteException {
        return "hash";
    }

    public int getInterfaceVersion()  {
        return 1;
    }

    /**
     * A failed setup is only logged; the object is still created, with mService left unset.
     */
    private SeaAudioImpl() throws RemoteException {
        try {
            serviceSetup();
        } catch (RemoteException e) {
            Log.e(TAG, "serviceSetup failed");
        }
    }

    public static SeaAudioImpl getInstance() throws RemoteException {
        if (instance == null) {
            synchronized(SeaAudioImpl.class) {
                if (instance == null) {
                    instance = new SeaAudioImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int initServer(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int fadeStep) {
        int ret = SeaAudioStatus.STATUS_OK;
        try {
            // The result is discarded; the call only makes sure some instance exists, and the
            // forwarding below uses this object's own mService.
            getInstance();
            ret = mService.initSeaAudio(sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, fadeStep);
        } catch (RemoteException e) {
            Log.e(TAG, "initAudioVendor failed");
            return SeaAudioStatus.INIT_STATUS_FAILED;
        }
        return ret;
    }

    @Override
    public int processAudioData(byte[] inbuffer, byte[] outbuffer, int bytesize, boolean status, boolean seekflag) {
        int ret = SeaAudioStatus.STATUS_OK;
        try {
            // There is no getInstance call here; the call relies on mService having been set when
            // this object was constructed.
            ret = mService.processBuffer(inbuffer, outbuffer, bytesize, status, seekflag);
        } catch (RemoteException e) {
            Log.e(TAG, "processAudioData failed");
            return SeaAudioStatus.PROCESS_DATA_ERROR;
        }
        return ret;
    }

    @Override
    public int releaseServer() {
        int ret = SeaAudioStatus.STATUS_OK;
        try {
            // The static instance is cleared before the release call, so even if that call throws,
            // the next getInstance creates a new object. This object keeps its mService.
            instance = null;
            ret = mService.releaseSeaAudio();
        } catch (RemoteException e) {
            Log.e(TAG, "releaseServer failed");
            return SeaAudioStatus.RELEASE_STATUS_ERROR;
        }
        return ret;
    }
}
