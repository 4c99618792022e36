/*
 * Manages a vision plugin obtained from a shared core service, reports the connection outcome to a
 * connection callback, and runs text recognition on an image descriptor. registerPlugin asks the
 * core service for the plugin binder and a status code in a bundle, keeps the proxy only on an OK
 * status, and sets the inherited connected flag from it. OCRDetect requires that proxy and an OCR
 * version of V2, stores the descriptor as the data source, uploads it to get an image handle, then
 * runs detection and recognition on that handle.
 */
package com.xiaomi.aicr.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IVisionService;
import com.xiaomi.aicr.vision.ocr.OCRRes;

import java.util.ArrayList;

public class VisionManager extends ManagerBase {
    /**
     * Data-source fields written together by setDataSource; OCRDetect reads the descriptor first
     * and uses the bitmap only when no descriptor is set.
     */
    public Bitmap mDataBitmap = null;
    public ParcelFileDescriptor mDataPfd = null;
    /**
     * Stays null until registerPlugin sees an OK status; OCRDetect treats null as unsupported.
     */
    public IVisionService mService = null;
    public VisionAttribute mAttr = null;

    public VisionManager(Context context, AiServiceConnection serviceConn) {
        super(context, serviceConn);
    }

    @Override // com.xiaomi.aicr.common.ManagerBase
    public void registerPlugin(IAiCrCoreService coreService) {
        try {
            Bundle bundle = new Bundle();
            // The bundle is an out parameter: the core service fills in Status, which is compared
            // against STATUS_DEFINE ordinals, so the enum order must match the service's
            // numbering.
            IBinder pluginBinder = coreService.getPluginBinder(this, super.toString(), "com.xiaomi.aicr.plugin.IVisionService", "", bundle);
            if (bundle != null && bundle.getInt("Status") == Constants.STATUS_DEFINE.OK.ordinal()) {
                this.mService = IVisionService.Stub.asInterface(pluginBinder);
            } else if (bundle != null && bundle.getInt("Status") == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                // A downloading status keeps mService null and hands off to onFirstTimeUse instead
                // of connecting.
                onFirstTimeUse("com.xiaomi.aicr.plugin.IVisionService");
            }
        } catch (Exception e) {
            // Failures are only logged; mService keeps its previous value, and that value then
            // decides connected.
            SmartLog.d("VisionManager", "fail to fetch plugin service " + e);
        }
        this.connected = this.mService != null;
        // Three outcomes: when connected, OK is reported; when not connected and the plugin is
        // unsupported, UNSUPPORTED_CAPABILITY is reported; when not connected but supported, no
        // callback is sent. Nothing is sent when there is no callback.
        if (this.mServiceConn != null && this.connected) {
            this.mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else if (this.mServiceConn == null || this.connected || isSupport("com.xiaomi.aicr.plugin.IVisionService")) {
        } else {
            this.mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
        }
    }

    @Override // com.xiaomi.aicr.common.ManagerBase
    public void unregisterPlugin() {
        SmartLog.d("VisionManager", "Service 断开连接");
        if (this.mServiceConn != null) {
            this.mServiceConn.onServiceDisconnected();
        }
    }

    @Override // com.xiaomi.aicr.common.ManagerBase
    public void downloadSpeed(String name, long speed) {
    }

    public final void setDataSource(ParcelFileDescriptor setFd, Bitmap setBitmap, VisionAttribute setAttr) {
        this.mDataPfd = setFd;
        this.mDataBitmap = setBitmap;
        this.mAttr = setAttr;
    }

    public OCRRes.OCRResult OCRDetect(ParcelFileDescriptor parcelFileDescriptor) {
        String version;
        try {
            if (this.mService != null) {
                version = this.mService.getOCRVersion();
            } else {
                version = null;
            }
            // Only the exact string V2 enables OCR; a null service yields a null version and the
            // same early null return.
            if (version == null || !version.equals("V2")) {
                SmartLog.i("VisionManager", "OCRDetect is not support!");
                return null;
            }
        } catch (RemoteException e) {
            SmartLog.i("VisionManager", "OCRDetect exception: " + e);
            return null;
        }
        // Clears any previous bitmap and attribute, so only the given descriptor can be used
        // below; a null descriptor therefore leaves no image and gives a null result.
        setDataSource(parcelFileDescriptor, null, null);
        try {
            int imageHandle = -1;
            if (this.mDataPfd != null) {
                imageHandle = this.mService.setImageParcelFileDesciptor(this.mDataPfd);
            } else if (this.mDataBitmap != null) {
                imageHandle = this.mService.setImage(this.mDataBitmap);
            }
            // The handle stays -1 when there is no image; any negative handle returned by the
            // service also ends with null.
            if (imageHandle < 0) {
                return null;
            }
            new ArrayList<>();
            SmartLog.i("VisionManager", "OCRDetect: ");
            // Detection runs first on the handle and its return value is ignored; callers receive
            // the recognition result for the same handle.
            this.mService.doOCRDetect(imageHandle);
            return this.mService.doOCRRecognize(imageHandle);
        } catch (RemoteException e) {
            SmartLog.i("VisionManager", "OCRDetect exception: " + e);
            return null;
        }
    }
}
