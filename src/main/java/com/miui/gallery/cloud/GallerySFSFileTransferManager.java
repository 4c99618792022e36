/*
 * Wraps the SFS transfer client's static upload, download and thumbnail-upload calls for gallery
 * items. Upload failures are caught here: each is logged, passed to handleFileUploadFail with a
 * thumbnail flag, and some paths also record a statistics event. Only an UnretriableException
 * wrapped in an upload failure escapes doUpload, while download errors propagate unchanged.
 */
package com.miui.gallery.cloud;

import android.content.Context;

import cn.sybedor.android.kss.download.DownloadDescriptorFile;
import cn.sybedor.android.kss.transferclient.SFSFileTransferClient;
import cn.sybedor.android.kss.transferclient.TransferProgressListener;
import cn.sybedor.android.kss.transferclient.controller.DownloadController;
import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.upload.UploadDescriptorFile;

import com.miui.gallery.util.Utils;
import com.miui.gallery.util.callback.RequestCloudItemUploadStopper;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;

import java.io.File;

import org.json.JSONObject;

public class GallerySFSFileTransferManager {
    private static final String TAG = "SFSFileTransferManager";

    /**
     * Passes the context to the transfer client's own initialisation.
     */
    public static void init(Context context) {
        SFSFileTransferClient.init(context);
    }

    /**
     * Uploads one portion of the item with a stopper built from that item. A caught failure
     * returns normally unless its cause is an UnretriableException, so a normal return does not by
     * itself mean success.
     */
    public static void doUpload(RequestCloudItem item, UploadDescriptorFile portion, CloudGalleryFileUploadControllerBase uploadController, TransferProgressListener listener) throws UnretriableException {
        try {
            SFSFileTransferClient.upload(portion, uploadController, listener, new RequestCloudItemUploadStopper(item));
        } catch (InterruptedException | SFSFileTransferException e) {
            // The controller's committed state picks the branch: after the commit a failure counts
            // as a thumbnail failure, otherwise as an origin-file failure that is also sent to
            // statistics.
            if (uploadController.isFileHasCommitted()) {
                DefaultLogger.e(TAG, "upload thumbnail file failed with stopinfo: " + e.getMessage());
                handleFileUploadFail(item, true);
            } else {
                DefaultLogger.e(TAG, "upload origin file failed with stopinfo: " + e.getMessage());
                handleFileUploadFail(item, false);
                Utils.statThumbnailFailEvent("upload_exception", e.getMessage());
            }
            // Only this cause leaves the method; an InterruptedException or any other cause ends
            // here after logging.
            if(e instanceof SFSFileTransferException && e.getCause() instanceof UnretriableException){
                UnretriableException cause = (UnretriableException) e.getCause();
                throw cause;
            }
        }
    }

    /**
     * Unlike doUpload, nothing is caught, so network, interruption and transfer exceptions all
     * reach the caller.
     */
    public static void doDownload(DownloadDescriptorFile portion, DownloadController downloadController, TransferProgressListener listener, MiCloudTransferStopper stopper) throws SFSNetworkNotAvailableException, InterruptedException, SFSFileTransferException {
        SFSFileTransferClient.download(portion, downloadController, listener, stopper);
    }

    /**
     * Returns true when the client call completes, or false on interruption or transfer failure
     * after logging, reporting a thumbnail failure and recording a statistics event.
     */
    public static boolean doUploadThumbnail(RequestCloudItem item, File portion, ThumbnailUploadController controller, int duration, String title, JSONObject overallMetadata) {
        try {
            SFSFileTransferClient.uploadThumbnail(portion, controller, duration, title, overallMetadata);
            return true;
        } catch (InterruptedException | SFSFileTransferException e) {
            DefaultLogger.e(TAG, "upload thumbnail failed with stopinfo: " + e.getMessage());
            handleFileUploadFail(item, true);
            Utils.statThumbnailFailEvent("upload_exception", e.getMessage());
            return false;
        }
    }

    public static void handleFileUploadFail(RequestCloudItem item, boolean isThumbnail) {
    }

}
