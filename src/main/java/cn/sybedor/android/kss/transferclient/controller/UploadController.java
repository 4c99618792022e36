package cn.sybedor.android.kss.transferclient.controller;

import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestServiceTemporaryNotAvailableException;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of an upload: the URLs, parameters and headers of the request and commit calls,
 * and the handling of their answers (retryCountDown is the number of attempts left).
 */
public interface UploadController extends TransferController {
    String getRequestUploadURL(int retryCountDown, RequestUploadParameter parameter);

    Map<String, String> getRequestUploadParams(int retryCountDown, RequestUploadParameter parameter)
            throws JSONException, IOException, E2EEException;

    Map<String, String> getRequestUploadHeaders();

    /** Returns true when the request ended the upload (the server already holds the file). */
    boolean onRequestUploadResponse(int retryCountDown, JSONObject result)
            throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException,
            SFSFileTransferException;

    String getCommitUploadURL(int retryCountDown, CommitParameter parameter);

    Map<String, String> getCommitUploadParams(int retryCountDown, CommitParameter parameter)
            throws JSONException, E2EEException;

    Map<String, String> getCommitUploadHeaders();

    void onCommitUploadResponse(int retryCountDown, JSONObject result)
            throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException,
            SFSFileTransferException;

    boolean needEncryptFile();

    boolean needUploadLargeThumbnail();

    boolean needUploadSmallThumbnail();

    ThumbnailUploadController getThumbnailUploadController();
}
