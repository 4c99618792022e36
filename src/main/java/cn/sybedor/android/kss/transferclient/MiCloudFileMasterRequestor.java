/*
 * Connects transfer controllers to the MiCloudFileRequestor callbacks that MiCloudFileMaster and
 * ThumbnailFileMaster call while moving a file. Each callback casts the generic context to an
 * upload or download context and forwards to that context's controller, passing the context's
 * retry countdown where the controller takes one. The response handlers turn controller exceptions
 * into the library's exception types. SFSRequestServiceTemporaryNotAvailableException becomes a
 * RetriableException that carries its delay hint. Other SFS failures become an
 * UnretriableException around a ControllerExceptionWrapper, so SFSFileTransferClient.transfer can
 * recover the controller's own exception. The requestor keeps no state of its own; everything per
 * attempt lives in the context objects that SFSFileTransferClient creates.
 */
package cn.sybedor.android.kss.transferclient;

import android.content.Context;

import cn.sybedor.android.kss.transferclient.context.DownloadFileTransferContext;
import cn.sybedor.android.kss.transferclient.context.FileTransferContext;
import cn.sybedor.android.kss.transferclient.context.UploadFileTransferContext;
import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestServiceTemporaryNotAvailableException;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.micloudsdk.file.MiCloudFileRequestor;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload callbacks require an UploadFileTransferContext and download callbacks require a
 * DownloadFileTransferContext; any other context fails with ClassCastException at the cast.
 */
public class MiCloudFileMasterRequestor
        extends MiCloudFileRequestor<FileTransferContext> {

    /**
     * The context is handed to MiCloudFileRequestor; SFSFileTransferClient.initInner builds one
     * instance and shares it between the file client and the thumbnail client.
     */
    public MiCloudFileMasterRequestor(Context context) {
        super(context);
    }

    @Override
    public String getRequestUploadURL(FileTransferContext context,
            RequestUploadParameter requestUploadParameter) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // The retry countdown travels with the context, so the controller can build its URL
        // knowing which attempt this is.
        return uploadContext.controller.getRequestUploadURL(
                uploadContext.retryCountDown, requestUploadParameter);
    }

    @Override
    public Map<String, String> getRequestUploadParams(
            FileTransferContext context,
            RequestUploadParameter requestUploadParameter)
            throws JSONException, IOException, E2EEException {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // Parameter building may throw JSON, IO or E2EE exceptions; these pass straight through to
        // the calling library.
        return uploadContext.controller.getRequestUploadParams(uploadContext.retryCountDown,
                requestUploadParameter);
    }

    @Override
    public Map<String, String> getRequestUploadHeaders(FileTransferContext context) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // Headers do not depend on the attempt, so no retry countdown is passed.
        return uploadContext.controller.getRequestUploadHeaders();
    }

    /**
     * Returns the context when the controller reports that the request ended the upload (the file is
     * already stored), null when the upload goes on.
     */
    @Override
    public FileTransferContext handleRequestUploadResultJson(FileTransferContext context,
            JSONObject resultJson) throws UnretriableException, RetriableException,
            AuthenticationException {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // The catch blocks run in order, so the two specific SFS types are matched before the
        // general SFSFileTransferException.
        try {
            boolean continueUpload = uploadContext.controller.onRequestUploadResponse(
                    uploadContext.retryCountDown, resultJson);
            return continueUpload ? context : null;
        } catch (SFSRequestBadResponseException e) {
            // A malformed response is not retried; the wrapper tells transfer to rethrow this
            // exact exception to the caller.
            throw new UnretriableException(ControllerExceptionWrapper.wrap(e));
        } catch (SFSRequestServiceTemporaryNotAvailableException e) {
            // The controller's delay hint becomes the retry time, which transfer later reads
            // through getRetryTime and passes to RetryControl.retry.
            throw new RetriableException(e, e.getMessage(), e.retryDelayHintMillis);
        } catch (SFSFileTransferException e) {
            // Any other controller failure also ends the transfer without a retry and reaches the
            // caller through the wrapper.
            throw new UnretriableException(ControllerExceptionWrapper.wrap(e));
        }
    }

    @Override
    public String getCommitUploadURL(FileTransferContext context,
            CommitParameter commitParameter) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        return uploadContext.controller.getCommitUploadURL(uploadContext.retryCountDown,
                commitParameter);
    }

    @Override
    public Map<String, String> getCommitUploadParams(FileTransferContext context,
            CommitParameter commitParameter) throws JSONException, E2EEException {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // The controller must return a mutable map, because encryptInfo may be added to it in
        // place.
        Map<String, String> uploadParam = uploadContext.controller.getCommitUploadParams(
                uploadContext.retryCountDown, commitParameter);
        // The encryption info comes from the commit parameter rather than from the controller, so
        // it is attached here for every controller.
        String encryptInfoStrOrNull = commitParameter.getEncryptInfoStrOrNull();
        // With no encryption info the controller's parameters are sent unchanged.
        if (encryptInfoStrOrNull != null) {
            uploadParam.put("encryptInfo", encryptInfoStrOrNull);
        }
        return uploadParam;
    }

    @Override
    public Map<String, String> getCommitUploadHeaders(FileTransferContext context) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        return uploadContext.controller.getCommitUploadHeaders();
    }

    @Override
    public FileTransferContext handleCommitUploadResult(FileTransferContext context,
            JSONObject resultJson) throws UnretriableException, RetriableException,
            AuthenticationException {
        // Same exception mapping as the request-upload handler; the order of the catches matters
        // in the same way.
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        try {
            uploadContext.controller.onCommitUploadResponse(
                    uploadContext.retryCountDown, resultJson);
            // On success the same context is returned; the controller records anything it needs
            // from resultJson inside onCommitUploadResponse.
            return context;
        } catch (SFSRequestBadResponseException e) {
            throw new UnretriableException(ControllerExceptionWrapper.wrap(e));
        } catch (SFSRequestServiceTemporaryNotAvailableException e) {
            throw new RetriableException(e, e.getMessage(), e.retryDelayHintMillis);
        } catch (SFSFileTransferException e) {
            throw new UnretriableException(ControllerExceptionWrapper.wrap(e));
        }
    }

    @Override
    public boolean needEncryptFile(FileTransferContext context) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // The library asks the controller whether to encrypt the file before it is sent.
        return uploadContext.controller.needEncryptFile();
    }

    @Override
    public boolean needUploadLargeThumbnail(FileTransferContext context) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        // The controller decides whether the large and the small thumbnails are uploaded, and
        // getThumbnailUploadController supplies the controller used for them.
        return uploadContext.controller.needUploadLargeThumbnail();
    }

    @Override
    public boolean needUploadSmallThumbnail(FileTransferContext context) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        return uploadContext.controller.needUploadSmallThumbnail();
    }

    @Override
    public ThumbnailUploadController getThumbnailUploadController(
            FileTransferContext context) {
        UploadFileTransferContext uploadContext = (UploadFileTransferContext) context;
        return uploadContext.controller.getThumbnailUploadController();
    }

    @Override
    public String getRequestDownloadURL(FileTransferContext context) {
        DownloadFileTransferContext downloadContext = (DownloadFileTransferContext) context;
        // The download URL and headers take no retry countdown; only the request parameters depend
        // on the attempt.
        return downloadContext.controller.getRequestDownloadURL();
    }

    @Override
    public Map<String, String> getRequestDownloadParams(FileTransferContext context)
            throws JSONException {
        DownloadFileTransferContext downloadContext = (DownloadFileTransferContext) context;
        return downloadContext.controller.getRequestDownloadParams(
                downloadContext.retryCountDown);
    }

    @Override
    public Map<String, String> getRequestDownloadHeaders(FileTransferContext context) {
        DownloadFileTransferContext downloadContext = (DownloadFileTransferContext) context;
        return downloadContext.controller.getRequestDownloadHeaders();
    }

    @Override
    public boolean handleRequestDownloadResultJson(FileTransferContext context,
            JSONObject resultJson) throws UnretriableException, RetriableException,
            AuthenticationException {
        DownloadFileTransferContext downloadContext = (DownloadFileTransferContext) context;
        // Success is reported only by the absence of an exception: once the controller accepts the
        // response this always returns true.
        try {
            downloadContext.controller.onRequestDownloadResponse(
                    downloadContext.retryCountDown, resultJson);
            return true;
        } catch (SFSRequestBadResponseException e) {
            throw new UnretriableException(ControllerExceptionWrapper.wrap(e));
        } catch (SFSRequestServiceTemporaryNotAvailableException e) {
            // Download responses are mapped exactly like upload responses, so a temporary outage
            // is retried after the hinted delay.
            throw new RetriableException(e, e.getMessage(), e.retryDelayHintMillis);
        } catch (SFSFileTransferException e) {
            throw new UnretriableException(ControllerExceptionWrapper.wrap(e));
        }
    }

    @Override
    public JSONObject getDownloadJson(FileTransferContext context, JSONObject downloadJsonObj)
            throws JSONException {
        DownloadFileTransferContext downloadContext = (DownloadFileTransferContext) context;
        // The controller may rewrite the download description JSON before the library uses it.
        return downloadContext.controller.getDownloadJson(downloadJsonObj);
    }
}
