package com.xiaomi.micloudsdk.file;

import android.content.Context;

import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Stand-in for the vendor cloud SDK's thumbnail master: uploads a thumbnail file as
 * MiCloudFileMaster uploads a file, naming it by its path (the thumbnail controller reads its meta
 * from there) and carrying the original file's encryption info, if any.
 */
public class ThumbnailFileMaster<T> extends MiCloudFileMaster<T> {
    public ThumbnailFileMaster(Context context, MiCloudFileRequestor<T> requestor) {
        super(context, requestor);
    }

    public void uploadThumbnail(T context, final File file, MiCloudTransferStopper stopper, int resolution,
            String originFileSha1ForEncrypt, JSONObject originFileEncryptJson)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        doUpload(context, file.getAbsolutePath(), () -> new FileInputStream(file),
                originFileEncryptJson == null ? null : originFileEncryptJson.toString(), null, stopper);
    }
}
