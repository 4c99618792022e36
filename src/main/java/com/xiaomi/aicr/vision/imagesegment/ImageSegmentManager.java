/*
 * Client-side front for an image segmentation plugin service. registerPlugin asks the core service
 * for the plugin binder, stores it in mService, and reports the outcome through the connection
 * callback. Every other call forwards to mService and falls back to -1 or null while no binder is
 * held, so registerPlugin must succeed before the init, segment and release calls do any work.
 */
package com.xiaomi.aicr.vision.imagesegment;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IImageSegmentService;
import com.xiaomi.aicr.vision.VisionAttribute;

/**
 * front manager about image segmentation
 */
public class ImageSegmentManager extends ManagerBase {
    /**
     * Set by registerPlugin when the returned status is OK; while null, every forwarding method
     * returns its fallback value.
     */
    public IImageSegmentService mService;

    public ImageSegmentManager(Context context, AiServiceConnection conn) {
        super(context, conn);
    }

    @Override
    public void registerPlugin(IAiCrCoreService coreService) {
        try {
            Bundle bundle = new Bundle();
            // The bundle travels with the request, and its "Status" int is read after the call
            // returns; the interface name and version "5.0" select the plugin.
            IBinder result = coreService.getPluginBinder(this, super.toString(),
                    IImageSegmentService.class.getName(), "5.0", bundle);
            IImageSegmentService service;
            int status = bundle.getInt("Status");
            // Only an OK status turns the binder into a proxy. A first-use download status calls
            // onFirstTimeUse, and any other status leaves mService as it was.
            if (status == Constants.STATUS_DEFINE.OK.ordinal()) {
                service = IImageSegmentService.Stub.asInterface(result);
                mService = service;
            } else if (status == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                onFirstTimeUse(IImageSegmentService.class.getName());
            }
        } catch (Exception e) {
            // Any failure is only logged, so connected is computed from whatever mService already
            // holds, including a binder from an earlier call.
            SmartLog.d("ImageSegmentManager", "fail to fetch plugin service " + e);
        }

        // When connected, the callback gets OK. When not connected, it gets UNSUPPORTED_CAPABILITY
        // only if isSupport rejects the interface; otherwise no callback is sent here, for example
        // during a first-use download.
        connected = (mService != null);
        if (mServiceConn != null && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else {
            if (mServiceConn != null && !connected) {
                if (!isSupport(IImageSegmentService.class.getName())) {
                    mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
                }
            }
        }
    }

    @Override
    public void unregisterPlugin() {
        SmartLog.d("ImageSegmentManager", "Service 断开连接");
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }

    /**
     * initialize algorithm cache path
     *
     * @return error code
     */
    public int initAlgorithmCachePath() {
        // Returns -1 when no service is bound or on any exception, which is logged and swallowed.
        // The model init methods differ: they let RemoteException reach the caller.
        int result = -1;
        try {
            SmartLog.d("ImageSegmentManager", "initAlgorithmCachePath");
            if (mService != null) {
                result = mService.initAlgorithmCachePath();
            }
        } catch (Exception e) {
            SmartLog.e("ImageSegmentManager", "initAlgorithmCachePath exception: " + e);
        }
        return result;
    }

    /**
     * initialize person model for segmentation
     *
     * @return error code
     */
    public int initPersonModel() throws RemoteException {
        SmartLog.d("ImageSegmentManager", "initPersonModel");
        // Returns -1 while no service is bound; a RemoteException from the service propagates.
        int result = -1;
        if (mService != null) {
            result = mService.initPersonModel();
        }
        return result;
    }

    /**
     * initialize sky model for segmentation
     *
     * @return error code
     * @throws RemoteException
     */
    public int initSkyModel() throws RemoteException {
        SmartLog.d("ImageSegmentManager", "initSkyModel");
        int result = -1;
        if (mService != null) {
            result = mService.initSkyModel();
        }
        return result;
    }

    /**
     * segment one person or sky from an image file's file descriptor
     *
     * @param fd:   file descriptor
     * @param attr: VisionAttribute of this frame or bitmap
     * @return SegmentResult: the result of segmentation
     */
    public SegmentResult segmentByFd(ParcelFileDescriptor fd, VisionAttribute attr) {
        SmartLog.d("ImageSegmentManager", "segmentByFd FileDescriptor");
        SegmentResult segmentResult = null;
        // Null arguments are rejected before the service check, so they throw even when no service
        // is bound.
        if (fd == null || attr == null) {
            throw new NullPointerException("fd or attr is null");
        }

        try {
            if (mService != null) {
                // Stays null when no service is bound or the remote call fails, so callers must
                // check for null.
                segmentResult = mService.segmentByFd(fd, attr);
            }
        } catch (RemoteException e) {
            SmartLog.e("ImageSegmentManager", "segment exception: " + e);
        }
        return segmentResult;
    }

    /**
     * release person or sky model if exist
     *
     * @param releaseCache whether release cache data
     * @return error code
     * @throws RemoteException
     */
    public int releaseModel(boolean unloadModel, boolean releaseCache) throws RemoteException {
        SmartLog.d("ImageSegmentManager", "releaseModel");
        int result = -1;
        if (mService != null) {
            // Both flags are passed through unchanged; -1 means no service was bound.
            result = mService.releaseModel(unloadModel, releaseCache);
        }
        return result;
    }

    /**
     * release person model if exist
     * release sky model if exist
     * release other cache data
     *
     * @return error code
     * @throws RemoteException
     */
    public int releaseAll() throws RemoteException {
        SmartLog.d("ImageSegmentManager", "releaseAll");
        int result = -1;
        if (mService != null) {
            result = mService.releaseAll();
        }
        return result;
    }

    @Override
    public void downloadSpeed(String url, long speed) {

    }
}
