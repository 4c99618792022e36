/*
 * Static entry point for uploading files, descriptor files and thumbnails and for downloading
 * them. initInner must run before any transfer: it sets the retry limits and builds a single
 * requestor shared by the file client and the thumbnail client. Each public transfer method wraps
 * one library call in a TransferAction and runs it inside transfer's retry loop. Every attempt
 * gets a new context built with the current retry countdown, so the controller callbacks in
 * MiCloudFileMasterRequestor can see which attempt they serve. When the caller supplies no
 * stopper, a stopper that checks the network is used. A stop from that stopper is then reported as
 * SFSNetworkNotAvailableException instead of a generic transfer failure.
 */
package cn.sybedor.android.kss.transferclient;

import android.content.Context;

import cn.sybedor.android.KssConfig;
import cn.sybedor.android.kss.download.DownloadDescriptorFile;
import cn.sybedor.android.kss.transferclient.context.DownloadFileTransferContext;
import cn.sybedor.android.kss.transferclient.context.FileTransferContext;
import cn.sybedor.android.kss.transferclient.context.UploadFileTransferContext;
import cn.sybedor.android.kss.transferclient.controller.DownloadController;
import cn.sybedor.android.kss.transferclient.controller.TransferController;
import cn.sybedor.android.kss.transferclient.controller.UploadController;
import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.transferclient.retry.RetryControl;
import cn.sybedor.android.kss.transferclient.retry.RetryDelayConfig;
import cn.sybedor.android.kss.upload.UploadDescriptorFile;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.micloudsdk.file.MiCloudFileMaster;
import com.xiaomi.micloudsdk.file.ThumbnailFileMaster;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.TransferStopByCallerException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudFileListener;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;

import java.io.File;

import org.json.JSONObject;

public class SFSFileTransferClient {
    /**
     * These three fields are written together by initInner and read by every transfer; volatile
     * makes a finished init visible to other threads.
     */
    public static volatile MiCloudFileMasterRequestor sRequestor;
    public static volatile MiCloudFileMaster<FileTransferContext> sClient;
    public static volatile ThumbnailFileMaster<FileTransferContext> sThumbnailClient;

    public static void init(Context ctx) {
        // Defaults: at most 3 retries, with a retry wait between 1 and 10 seconds as passed to
        // RetryDelayConfig.
        initInner(ctx, 3, 1, 10);
    }

    public static <K> void upload(
            final K uploadFile, final UploadController controller,
            final TransferProgressListener listener, MiCloudTransferStopper stopper)
            throws SFSNetworkNotAvailableException, InterruptedException,
            SFSFileTransferException {
        checkInit();
        // autoStopper records whether the stopper below is the network stopper created here, which
        // later decides whether a caller-stop is reported as a network loss.
        final boolean autoStopper = (stopper == null);
        if (stopper == null) {
            stopper = prepareStopper(controller);
        }
        final MiCloudTransferStopper stopperF = stopper;

        transfer(controller, new TransferAction() {
            @Override
            public void doAction(int retryCountDown) throws InterruptedException,
                    UnretriableException, RetriableException, AuthenticationException {
                // The file type is checked when each attempt runs, so an unsupported type throws
                // IllegalArgumentException from doAction; transfer does not catch it, so it is
                // never retried.
                if (uploadFile instanceof File) {
                    // A new listener adapter is built on every attempt, and only upload progress
                    // reaches the caller's listener.
                    sClient.upload(new UploadFileTransferContext(retryCountDown, controller),
                            ((File) uploadFile),
                            prepareListener(listener, true), stopperF);
                } else if (uploadFile instanceof UploadDescriptorFile) {
                    sClient.upload(new UploadFileTransferContext(retryCountDown, controller),
                            ((UploadDescriptorFile) uploadFile),
                            prepareListener(listener, true), stopperF);
                } else {
                    throw new IllegalArgumentException(
                            "upload file must instanceof File or UploadDescriptorFile");
                }
            }
        }, autoStopper);

    }

    public static void uploadThumbnail(
            File file, ThumbnailUploadController controller, int resolution,
            String Sha1ForEncrypt, JSONObject encryptInfo)
            throws SFSNetworkNotAvailableException, InterruptedException,
            SFSFileTransferException {
        // Passing a null stopper makes the main overload create the network-checking stopper.
        uploadThumbnail(file, controller, resolution, Sha1ForEncrypt, null, encryptInfo);
    }
    
    public static void uploadThumbnail(
            File uploadFile, final ThumbnailUploadController controller, final int resolution,
            final String originFileSha1ForEncrypt, MiCloudTransferStopper stopper,
            final JSONObject originFileEncryptJson)
            throws SFSNetworkNotAvailableException, InterruptedException,
            SFSFileTransferException {
        checkInit();
        final boolean autoStopper = (stopper == null);
        if (stopper == null) {
            stopper = prepareStopper(controller);
        }
        final MiCloudTransferStopper stopperF = stopper;
        final File uploadFileF = uploadFile;

        transfer(controller, new TransferAction() {
            @Override
            public void doAction(int retryCountDown) throws InterruptedException,
                    UnretriableException, RetriableException, AuthenticationException {
                // The resolution is set on the shared controller again before each attempt, before
                // the thumbnail client calls back into it.
                controller.setCurrentResolution(resolution);
                sThumbnailClient.uploadThumbnail(
                        new UploadFileTransferContext(retryCountDown, controller),
                        uploadFileF, stopperF, resolution, originFileSha1ForEncrypt,
                        originFileEncryptJson);
            }
        }, autoStopper);
    }
    
    public static <K> void download(
            final K downloadFile, final DownloadController controller,
            final TransferProgressListener listener, MiCloudTransferStopper stopper)
            throws SFSNetworkNotAvailableException, InterruptedException,
            SFSFileTransferException {
        checkInit();
        final boolean autoStopper = (stopper == null);
        if (stopper == null) {
            stopper = prepareStopper(controller);
        }
        final MiCloudTransferStopper stopperF = stopper;

        transfer(controller, new TransferAction() {
            @Override
            public void doAction(int retryCountDown) throws InterruptedException,
                    UnretriableException, RetriableException, AuthenticationException {
                if (downloadFile instanceof File) {
                    // Only received-data callbacks are forwarded for downloads; sent-data
                    // callbacks are dropped.
                    sClient.download(new DownloadFileTransferContext(retryCountDown, controller),
                            ((File) downloadFile),
                            prepareListener(listener, false), stopperF);
                } else if (downloadFile instanceof DownloadDescriptorFile) {
                    sClient.download(new DownloadFileTransferContext(retryCountDown, controller),
                            ((DownloadDescriptorFile) downloadFile),
                            prepareListener(listener, false), stopperF);
                } else {
                    throw new IllegalArgumentException(
                            "download file must instanceof File or DownloadDescriptorFile");
                }
            }
        }, autoStopper);
    }

    public static void initInner(Context ctx, int maxRetryLimit, long minWaitSec, long maxWaitSec) {
        // Retry settings are set through static setters, so calling initInner again changes them
        // for every later transfer in the process.
        KssConfig.FIX_OUT_OF_THIN_AIR_INTERRUPT_EXCEPTION = true;
        RetryControl.setMaxRetryLimit(maxRetryLimit);
        RetryDelayConfig.setRetryDelaySeconds(minWaitSec, maxWaitSec);

        // The requestor is created first because both clients are constructed around it.
        sRequestor = new MiCloudFileMasterRequestor(ctx);
        sClient = new MiCloudFileMaster<FileTransferContext>(ctx, sRequestor);
        sThumbnailClient = new ThumbnailFileMaster<FileTransferContext>(ctx, sRequestor);
    }

    public static void checkInit() {
        // Only sClient and sRequestor are tested; initInner assigns all three fields in one call.
        if (sClient == null || sRequestor == null) {
            throw new IllegalStateException("SFSFileTransferClient not init yet.");
        }
    }

    public static MiCloudTransferStopper prepareStopper(final TransferController controller) {
        // checkStop turns a failed network check into a stop request; any other exception from
        // checkNetwork propagates to the caller of checkStop.
        return new MiCloudTransferStopper() {
            @Override
            public boolean checkStop() {
                try {
                    controller.checkNetwork();
                    return false;
                } catch (SFSNetworkNotAvailableException e) {
                    return true;
                }
            }
        };
    }

    public static MiCloudFileListener prepareListener(
            final TransferProgressListener listener, final boolean isUpload) {
        // Both callbacks exist on every listener; isUpload selects which one forwards, and a null
        // listener simply drops progress.
        MiCloudFileListener result = new MiCloudFileListener() {
            @Override
            public void onDataSended(long sendedBytes, long totalBytes) {
                if (isUpload && listener != null) {
                    listener.onProgress(sendedBytes, totalBytes);
                }
            }

            @Override
            public void onDataReceived(long receivedBytes, long totalBytes) {
                if (!isUpload && listener != null) {
                    listener.onProgress(receivedBytes, totalBytes);
                }
            }
        };
        return result;
    }

    public static void transfer(
            TransferController controller, TransferAction action, boolean needStopperCheck)
            throws InterruptedException, SFSNetworkNotAvailableException, SFSFileTransferException {
        // A new RetryControl per transfer keeps the retry countdown separate between concurrent
        // transfers.
        RetryControl retryControl = new RetryControl();
        while (retryControl.loopForRetry()) {
            // The network is checked before every attempt; SFSNetworkNotAvailableException is not
            // caught here, so a lost network ends the transfer at once without a retry.
            controller.checkNetwork();
            try {
                action.doAction(retryControl.getRetryCountDown());
                // done() is reached only when the attempt raised nothing, and it marks the
                // transfer as finished for the retry loop.
                retryControl.done();
            } catch (AuthenticationException e) {
                // Authentication failures are never retried.
                throw new SFSFileTransferException(e);
            } catch (RetriableException e) {
                SFSFileTransferException fte = new SFSFileTransferException(e);
                // The retriable failure is kept as fte, together with the library's retry time,
                // when the next attempt is scheduled.
                retryControl.retry(fte, e.getRetryTime());
            } catch (UnretriableException e) {
                Throwable cause = e.getCause();

                // For a controller failure, the requestor put it inside a
                // ControllerExceptionWrapper, so taking the wrapper's cause gives back the
                // controller's own exception.
                if (cause instanceof ControllerExceptionWrapper) {
                    cause = cause.getCause();
                } else if (cause instanceof E2EEException) {
                    // E2EE failures are reported as they are
                } else {
                    // Any other cause is replaced by the UnretriableException itself, so the stop
                    // check below looks at e's own cause.
                    cause = e;
                }

                // A controller's SFSFileTransferException reaches the caller as it is, for example
                // an SFSRequestBadResponseException thrown in onRequestUploadResponse.
                if (cause instanceof SFSFileTransferException) {
                    throw (SFSFileTransferException) cause;
                }

                // A caller-stop counts as a network loss only when the network stopper was created
                // here; with a caller's own stopper it falls through to a generic
                // SFSFileTransferException.
                if (cause.getCause() instanceof TransferStopByCallerException
                        && needStopperCheck) {
                    throw new SFSNetworkNotAvailableException(e);
                }

                throw new SFSFileTransferException(cause);
            }
        }
    }

    /**
     * One attempt of a transfer; retryCountDown comes from RetryControl and goes into the context
     * that each attempt creates.
     */
    public interface TransferAction {
        void doAction(int retryCountDown)
                throws InterruptedException, UnretriableException, RetriableException,
                AuthenticationException;
    }
}
