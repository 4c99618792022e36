package com.xiaomi.micloudsdk.file;

import android.content.Context;

import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;

import com.xiaomi.e2ee.E2EEException;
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
 * Stand-in for the vendor cloud SDK's requestor (the SDK is not on this machine): the app's
 * answers that MiCloudFileMaster asks for during a transfer, per transfer context T.
 */
public abstract class MiCloudFileRequestor<T> {
    protected final Context mContext;

    public MiCloudFileRequestor(Context context) {
        mContext = context;
    }

    public abstract String getRequestUploadURL(T context, RequestUploadParameter parameter);

    public abstract Map<String, String> getRequestUploadParams(T context, RequestUploadParameter parameter)
            throws JSONException, IOException, E2EEException;

    public abstract Map<String, String> getRequestUploadHeaders(T context);

    /** Returns the context when the answer ends the upload (the store holds the file already), null when it goes on. */
    public abstract T handleRequestUploadResultJson(T context, JSONObject resultJson)
            throws UnretriableException, RetriableException, AuthenticationException;

    public abstract String getCommitUploadURL(T context, CommitParameter parameter);

    public abstract Map<String, String> getCommitUploadParams(T context, CommitParameter parameter)
            throws JSONException, E2EEException;

    public abstract Map<String, String> getCommitUploadHeaders(T context);

    public abstract T handleCommitUploadResult(T context, JSONObject resultJson)
            throws UnretriableException, RetriableException, AuthenticationException;

    public abstract boolean needEncryptFile(T context);

    public abstract boolean needUploadLargeThumbnail(T context);

    public abstract boolean needUploadSmallThumbnail(T context);

    public abstract ThumbnailUploadController getThumbnailUploadController(T context);

    public abstract String getRequestDownloadURL(T context);

    public abstract Map<String, String> getRequestDownloadParams(T context) throws JSONException;

    public abstract Map<String, String> getRequestDownloadHeaders(T context);

    public abstract boolean handleRequestDownloadResultJson(T context, JSONObject resultJson)
            throws UnretriableException, RetriableException, AuthenticationException;

    public abstract JSONObject getDownloadJson(T context, JSONObject downloadJsonObj) throws JSONException;
}
