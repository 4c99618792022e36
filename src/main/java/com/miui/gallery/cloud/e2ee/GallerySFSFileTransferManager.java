/*
 * Wraps the SFS transfer client's static entry points (init, file upload, thumbnail upload and
 * download) for gallery cloud items. Upload failures are logged and passed to
 * handleFileUploadFail, along with a flag saying whether the thumbnail stage failed. Some upload
 * failures also record a statistics event through Utils.statThumbnailFailEvent. doUpload may
 * rethrow a wrapped UnretriableException, while doUploadThumbnail reports failure as a false
 * return. Downloads pass every exception straight to the caller.
 */
package com.miui.gallery.cloud.e2ee;

import android.content.Context;

import cn.sybedor.android.kss.download.DownloadDescriptorFile;
import cn.sybedor.android.kss.transferclient.SFSFileTransferClient;
import cn.sybedor.android.kss.transferclient.TransferProgressListener;
import cn.sybedor.android.kss.transferclient.controller.DownloadController;
import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.upload.UploadDescriptorFile;

import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.util.Utils;
import com.miui.gallery.util.callback.RequestCloudItemUploadStopper;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;

import java.io.File;

import org.json.JSONObject;

public class GallerySFSFileTransferManager {

    private static final String TAG = "SFSFileTransferManager";

    public static void init(Context context) {
        SFSFileTransferClient.init(context);
    }

    /**
     * The stopper comes from RequestCloudItemUploadStopper for this item and is handed to the
     * client together with the controller and listener.
     */
    public static void doUpload(RequestCloudItem item, UploadDescriptorFile descriptor,
                                CloudGalleryFileUploadControllerBase controller,
                                TransferProgressListener transferProgressListener) throws UnretriableException {
        try {
            SFSFileTransferClient.upload(descriptor, controller, transferProgressListener,
                    RequestCloudItemUploadStopper.getByRequestCloudItem(item));
        } catch (InterruptedException | SFSFileTransferException e) {
            // The controller's commit state decides which stage is blamed: true logs a thumbnail
            // failure, false logs an origin file failure. Only the origin case records a
            // statistics event.
            if (controller.isFileHasCommitted()) {
                DefaultLogger.e(TAG, "upload thumbnail file failed with stopinfo: " + e.getMessage());
                handleFileUploadFail(item, true);
            } else {
                DefaultLogger.e(TAG, "upload origin file failed with stopinfo: " + e.getMessage());
                handleFileUploadFail(item, false);
                Utils.statThumbnailFailEvent("upload_exception", e.getMessage());
            }
            // Only an SFSFileTransferException whose cause is an UnretriableException escapes,
            // rethrown as that cause to match the declared type. An InterruptedException or any
            // other transfer error ends the method without throwing.
            if (e instanceof SFSFileTransferException && e.getCause() instanceof UnretriableException) {
                throw (UnretriableException) e.getCause();
            }
        }
    }

    /**
     * Unlike the upload methods, nothing is caught here, so network, interruption and transfer
     * errors all reach the caller.
     */
    public static void doDownload(DownloadDescriptorFile descriptorFile, DownloadController controller,
                                  TransferProgressListener transferProgressListener, MiCloudTransferStopper stopper) throws SFSNetworkNotAvailableException, InterruptedException, SFSFileTransferException {
        SFSFileTransferClient.download(descriptorFile, controller, transferProgressListener, stopper);
    }

    public static void handleFileUploadFail(RequestCloudItem requestCloudItem, boolean isThumbnail) {

    }

    /**
     * Returns true once uploadThumbnail completes. Returns false after an InterruptedException or
     * SFSFileTransferException has been logged, passed on as a thumbnail failure and counted.
     * Size, SHA-1 and extra JSON are forwarded unchanged.
     */
    public static boolean doUploadThumbnail(RequestCloudItem item, java.io.File cipherThumbnailFile,
                                            ThumbnailUploadController controller, int thumbnailSize,
                                            String thumbnailSha1, JSONObject extra) {
        try {
            SFSFileTransferClient.uploadThumbnail(cipherThumbnailFile, controller,
                    thumbnailSize, thumbnailSha1, extra);
        } catch (InterruptedException | SFSFileTransferException e) {
            DefaultLogger.e(TAG, "upload thumbnail failed with stopinfo: " + e.getMessage());
            handleFileUploadFail(item, true);
            Utils.statThumbnailFailEvent("upload_exception", e.getMessage());
            return false;
        }
        return true;
    }
}
