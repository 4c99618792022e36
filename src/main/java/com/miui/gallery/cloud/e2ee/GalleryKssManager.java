package com.miui.gallery.cloud.e2ee;

import android.accounts.Account;
import android.os.ParcelFileDescriptor;

import cn.sybedor.android.kss.download.DownloadDescriptorFile;
import cn.sybedor.android.kss.transferclient.SFSFileTransferClient;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.upload.UploadDescriptorFile;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.CloudGalleryOwnerFileUploadController;
import com.miui.gallery.cloud.CloudGalleryShareFileUploadController;
import com.miui.gallery.cloud.CloudUrlProvider;
import com.miui.gallery.cloud.GalleryTransferProgressListener;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.data.ThumbnaliItem;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.util.DownloadUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudFileListener;

import java.io.File;
import java.io.IOException;

/**
 * The gallery's entry to the file transfers of the cloud (written from its callers): it makes the controllers of
 * an item (the owner's file upload and download controllers, the thumbnail upload controller) for the signed-in
 * account and runs them through the transfer client (GallerySFSFileTransferManager), which it starts once.
 */
public class GalleryKssManager {
    private static final String TAG = "GalleryKssManager";

    private GalleryKssManager() {
    }

    private static void ensureInit() {
        if (SFSFileTransferClient.sClient == null) {
            synchronized (GalleryKssManager.class) {
                if (SFSFileTransferClient.sClient == null) {
                    GallerySFSFileTransferManager.init(GalleryApp.sGetAndroidContext());
                }
            }
        }
    }

    public static CloudGalleryThumbnailUploadControllerBase createThumbUploadController(Account account) {
        return new CloudGalleryOwnerThumbnailUploadController(account);
    }

    /**
     * Uploads an owner's item (its original file, the item's record with it): the upload request creates the
     * record on the server, the file's blocks go to the store and the commit ends it; the controller writes what
     * the server answers into the item's row. The item's result tells a failure that the server answered.
     */
    public static void doOwnerUpload(RequestCloudItem item, Account account) throws UnretriableException {
        doUpload(item, new CloudGalleryOwnerFileUploadController(account,
                CloudUrlProvider.getUrlProvider(false, item.isVideoType())));
    }

    /**
     * Uploads a shared album's item (the share media URLs, the album's server id as sharedAlbumId); the server's
     * shareId goes into the item's row.
     */
    public static void doSharerUpload(RequestCloudItem item, Account account) throws UnretriableException {
        doUpload(item, new CloudGalleryShareFileUploadController(account,
                CloudUrlProvider.getUrlProvider(true, item.isVideoType())));
    }

    private static void doUpload(RequestCloudItem item, CloudGalleryFileUploadControllerBase controller)
            throws UnretriableException {
        ensureInit();
        controller.setRequestCloudItem(item);
        File file = new File(item.dbCloud.getLocalFile());
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            UploadDescriptorFile descriptor = new UploadDescriptorFile(pfd, file.getName(), item.dbCloud.getSha1(),
                    file.length());
            // Type 1: each block sent checks the item's sync conditions and stops the upload when they fail.
            GallerySFSFileTransferManager.doUpload(item, descriptor, controller,
                    new GalleryTransferProgressListener(item, 1));
        } catch (IOException e) {
            DefaultLogger.e(TAG, "upload of " + file + " failed: " + e);
            throw new UnretriableException(e);
        }
    }

    /**
     * Uploads a thumbnail that the client made (the end-to-end encrypted path) for the item; false when it failed.
     */
    public static boolean doThumbnailUpload(RequestCloudItem item, ThumbnaliItem thumbnaliItem, File file,
            int transWidth) {
        Account account = AccountCache.getAccount();
        if (account == null) {
            DefaultLogger.e(TAG, "thumbnail upload without account");
            return false;
        }
        ensureInit();
        CloudGalleryThumbnailUploadControllerBase controller = createThumbUploadController(account);
        controller.setThumbnailItem(thumbnaliItem);
        controller.setRequestCloudItem(item);
        return GallerySFSFileTransferManager.doUploadThumbnail(item, file, controller, transWidth,
                item.dbCloud.getSha1(), null);
    }

    /**
     * Downloads the original file of an owner's item for the signed-in account into the download folder
     * (DownloadUtil: a temp file first, renamed when it is whole). The listener hears the bytes received.
     */
    public static void doOwnerDownload(RequestCloudItem item, final MiCloudFileListener listener)
            throws RetriableException, UnretriableException, AuthenticationException, InterruptedException {
        Account account = AccountCache.getAccount();
        if (account == null) {
            throw new AuthenticationException("no account");
        }
        doDownload(item, new CloudGalleryDownloadControllerBase(account,
                CloudUrlProvider.getUrlProvider(false, item.isVideoType())), listener);
    }

    /**
     * Downloads the original file of a shared album's item (the share media URLs, the item's server id as
     * sharedGalleryId) as doOwnerDownload does.
     */
    public static void doSharerDownload(RequestCloudItem item, final MiCloudFileListener listener)
            throws RetriableException, UnretriableException, AuthenticationException, InterruptedException {
        Account account = AccountCache.getAccount();
        if (account == null) {
            throw new AuthenticationException("no account");
        }
        doDownload(item, new CloudGalleryShareDownloadController(account,
                CloudUrlProvider.getUrlProvider(true, item.isVideoType())), listener);
    }

    private static void doDownload(RequestCloudItem item, CloudGalleryDownloadControllerBase controller,
            final MiCloudFileListener listener)
            throws RetriableException, UnretriableException, AuthenticationException, InterruptedException {
        ensureInit();
        controller.setRequestCloudItem(item);
        if (DownloadUtil.ensureDownloadTempFolder(item.dbCloud, DownloadType.ORIGIN) != ErrorCode.NO_ERROR
                || DownloadUtil.ensureDownloadFolder(item.dbCloud, DownloadType.ORIGIN) != ErrorCode.NO_ERROR) {
            throw new UnretriableException("no download folder");
        }
        File temp = new File(DownloadUtil.getDownloadTempFilePath(item.dbCloud, DownloadType.ORIGIN));
        File target = new File(DownloadUtil.getDownloadFilePath(item.dbCloud, DownloadType.ORIGIN));
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            GallerySFSFileTransferManager.doDownload(new DownloadDescriptorFile(pfd), controller,
                    (bytes, total) -> {
                        if (listener != null) {
                            listener.onDataReceived(bytes, total);
                        }
                    }, null);
        } catch (IOException e) {
            temp.delete();
            throw new RetriableException(e, e.getMessage(), 0);
        } catch (SFSFileTransferException e) {
            temp.delete();
            Throwable cause = e.getCause();
            if (cause instanceof RetriableException) {
                throw (RetriableException) cause;
            }
            if (cause instanceof AuthenticationException) {
                throw (AuthenticationException) cause;
            }
            throw new UnretriableException(e);
        }
        if (item.result != null || temp.length() == 0 || !temp.renameTo(target)) {
            temp.delete();
            throw new UnretriableException("download of " + item.getIdentity() + " failed: " + item.result);
        }
    }
}
