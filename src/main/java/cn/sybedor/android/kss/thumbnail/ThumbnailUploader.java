/*
 * Uploads a thumbnail file to storage nodes. upload first checks that the file's SHA-1 still
 * matches the recorded one, then uploadFile runs repeated attempts, each opening a new stream.
 * Each attempt goes through uploadThumbnail, which tries every node URL in turn, and
 * _uploadThumbnail, which wraps the stream in a decoder chosen from the server's secure key or the
 * context's record key. doUpload then POSTs the stream and turns the reply into an
 * UploadThumbnailInfo. On success, block 0 of the request result is marked as existing and a
 * commit JSON string is stored in the shared UploadContext.
 */
package cn.sybedor.android.kss.thumbnail;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.sybedor.android.exception.ErrorHelper;
import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.exception.KscRuntimeException;
import cn.sybedor.android.exception.ServerException;
import cn.sybedor.android.exception.ServerMsgException;
import cn.sybedor.android.exception.SessionExpiredException;
import cn.sybedor.android.http.DecoderInputStream;
import cn.sybedor.android.http.IKscDecoder;
import cn.sybedor.android.http.KscHttpRequest;
import cn.sybedor.android.http.KscHttpResponse;
import cn.sybedor.android.http.KscHttpTransmitter;
import cn.sybedor.android.http.KssTransferStopper;
import cn.sybedor.android.kss.E2EETransferDecoder;
import cn.sybedor.android.kss.EmptyDecoder;
import cn.sybedor.android.kss.IKssUploadRequestResult;
import cn.sybedor.android.kss.RC4Encoder;
import cn.sybedor.android.kss.TransferStep;
import cn.sybedor.android.kss.upload.KssInputStreamEntity;
import cn.sybedor.android.kss.upload.KssUploadFile;
import cn.sybedor.android.kss.upload.KssUploadInfo;
import cn.sybedor.android.kss.upload.UploadEncryptInfo;
import cn.sybedor.android.kss.upload.UploadThumbnailInfo;
import cn.sybedor.android.utils.ApiDataHelper;
import cn.sybedor.android.utils.Encode;
import cn.sybedor.android.utils.IObtainable;
import cn.sybedor.android.utils.RandomInputStream;

import com.xiaomi.opensdk.file.model.UploadContext;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailUploader {

    public final KscHttpTransmitter mTransmitter;
    /**
     * Read from the upload context once, at construction. It supplies the record key and IV when
     * the server sends no secure key.
     */
    public final UploadEncryptInfo mEncryptInfo;

    /**
     * Receives the commit JSON string once an attempt completes.
     */
    public final UploadContext mUploadContext;

    public ThumbnailUploader(KscHttpTransmitter transmitter,
            UploadContext uploadContext) {
        mTransmitter = transmitter;
        mEncryptInfo = uploadContext.getEncryptInfo();
        mUploadContext = uploadContext;
    }

    /**
     * The SHA-1 check runs before any network traffic. A file that changed since the upload info
     * was made therefore fails with 403002 without being sent.
     */
    public void upload(KssUploadFile uploadFile, KssUploadInfo uploadInfo,
            KssTransferStopper stopper) throws KscException, InterruptedException {
        verifyFile(uploadFile, uploadInfo);
        uploadFile(uploadFile, uploadInfo, stopper);
    }

    public final void uploadFile(KssUploadFile uploadFile, KssUploadInfo uploadInfo,
            KssTransferStopper stopper) throws InterruptedException, KscException {
        RandomInputStream inStream = null;
        // step records how far an attempt got. Failures while opening or sending carry
        // UPLOAD_THUMBNAIL_PREPARE_STREAM, and failures while judging the reply carry
        // UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP.
        TransferStep step = TransferStep.UPLOAD_PREPARE;
        UploadThumbnailInfo uploadInfoResult;
        // One counter is shared by network failures and retryable replies, and an attempt repeats
        // only while the decremented value is above zero. Starting at 6, the decrements go 5, 4,
        // 3, 2, 1 and then 0 stops, so there are at most six attempts in total.
        AtomicInteger retry = new AtomicInteger(6);
        // Retries on network errors and on server states that allow a retry
        while (retry.get() >= 0) {
            try {
            	step = TransferStep.UPLOAD_THUMBNAIL_PREPARE_STREAM;
                // Each attempt asks uploadFile for a new stream instead of reusing the one the
                // previous attempt read.
                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }

                inStream = uploadFile.getRandomFileInputStream();
                uploadInfoResult = uploadThumbnail(inStream, uploadFile.fileSize, uploadInfo, stopper);
                step = TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP;
                if (uploadInfoResult == null) {
                    throw new KscRuntimeException(
                            500008,
                            "Return thumbnail info is null");
                }
                // A JSONException from building the commit string still lands in the catch below
                // and is wrapped as a KscException.
                if (uploadInfoResult.isComplete()) {
                    IKssUploadRequestResult requestResult = uploadInfo
                            .getRequestResult();
                    requestResult.getBlock(0).exist = true;
                    setCommitThumbnailJsonStr(uploadInfoResult);
                    break;
                } else if (uploadInfoResult.isSessionExpired()) {
                    uploadInfo.markBroken();
                    SessionExpiredException exception = new SessionExpiredException(
                            uploadInfoResult.stat, step);
                    Log.w("ThumbnailUploader_Log",
                            "Exception in upload thumbnail", exception);
                    throw exception;
                } else {
                	// canRetry is checked first. needRetry gets a turn only if canRetry is false
                	// or the counter ran out there. A reply that passes neither ends in a
                	// ServerMsgException with code 200 and the upload info is marked broken.
                	if(uploadInfoResult.canRetry()) {
                		retry.decrementAndGet();
                		if(retry.get() > 0) {
                		    Log.d("ThumbnailUploader_Log",
                            "retry upload thumbnail file");
                		    continue;
                		}
                	}
                	if(uploadInfoResult.needRetry()) {
                		retry.decrementAndGet();
                		if(retry.get() > 0) {
                		    Log.d("ThumbnailUploader_Log",
                            "retry upload thumbnail");
                		    continue;
                		}
                	} 
                	ServerMsgException exception = new ServerMsgException(
                            200,
                            uploadInfoResult.stat, step);
                    Log.w("ThumbnailUploader_Log",
                            "Exception in upload thumbnail file", exception);
                    uploadInfo.markBroken();
                    throw exception;
                }
            } catch (Throwable e) {
            	if (ErrorHelper.isNetworkException(e) &&retry.decrementAndGet() > 0) {
            		// Checking and clearing the interrupt flag first turns a pending interrupt
            		// into InterruptedException instead of a five-second wait.
            		if (Thread.interrupted())
                        throw new InterruptedException();
                    Thread.sleep(5 * 1000);
            	} else
                    throw KscException.newException(e, null, step);
            } finally {
                // This runs after continue and break as well, so no attempt leaves its stream
                // open. Close errors are swallowed so they cannot replace the real outcome.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (Throwable e) {}
                }
            }
        }
    }

    /**
     * Each node address gets "/upload_thumbnail" appended and the file meta as the "meta" query
     * parameter. The first reply received is returned. The same stream object is handed to every
     * node.
     */
    public final UploadThumbnailInfo uploadThumbnail(
            RandomInputStream randomInputStream, long contentLen,
            KssUploadInfo uploadInfo, KssTransferStopper stoper)
            throws KscException, InterruptedException {
        IKssUploadRequestResult requestResult = uploadInfo.getRequestResult();
        String[] nodesUrls = requestResult.getNodeUrls();

        // A missing or empty node list throws IllegalArgumentException, which uploadFile's catch
        // handles like any other failure.
        if (nodesUrls == null || nodesUrls.length <= 0) {
            throw new IllegalArgumentException("No available urls.");
        }
        for (int i = 0; i < nodesUrls.length; i++) {
            if (Thread.interrupted())
                throw new InterruptedException();
            Uri.Builder urlBuilder = Uri.parse(nodesUrls[i] + "/upload_thumbnail")
            		.buildUpon();
            urlBuilder.appendQueryParameter("meta", requestResult.getFileMeta());
            Uri realUri = urlBuilder.build();
            try {
                return _uploadThumbnail(realUri, randomInputStream, contentLen,
                        requestResult, stoper);
            } catch (Exception e) {
                ErrorHelper.handleInterruptException(e);
                // A failure moves on to the next node unless the caller stopped the transfer or
                // this was the last node. Otherwise it is wrapped with step
                // UPLOAD_THUMBNAIL_PREPARE_STREAM.
                if (!ErrorHelper.isStopByCallerException(e)
                        && i < nodesUrls.length - 1) {
                    continue;
                }
                throw KscException.newException(e, "Failed when upload thumbnail", TransferStep.UPLOAD_THUMBNAIL_PREPARE_STREAM);
            }
        }
        return null;
    }

    /**
     * Bytes pass through the chosen decoder as the request body reads them.
     */
    public final UploadThumbnailInfo _uploadThumbnail(Uri uri,
            RandomInputStream randomInputStream, long contentLen,
            IKssUploadRequestResult requestResult, KssTransferStopper stoper)
            throws InterruptedException, KscException {
        IKscDecoder decoder;
        DecoderInputStream decoderStream;
        
        try {
            decoder = getUploadThumbnailDecoder(requestResult);
        } catch (InvalidKeyException e) {
            // A rejected key is reported under its own step, UPLOAD_THUMBNAIL_PREPARE_ENCODE_KEY,
            // rather than as a transfer failure.
            throw KscException.newException(e, null, TransferStep.UPLOAD_THUMBNAIL_PREPARE_ENCODE_KEY);
        }
        decoderStream = new DecoderInputStream(randomInputStream, decoder,
                16 * 1024);
        return doUpload(uri, decoderStream, contentLen, stoper);
    }

    /**
     * contentLen is used as the entity length. ErrorHelper.throwError inspects the response first;
     * after that, any status other than 200 becomes a ServerException carrying the dumped
     * response.
     */
    public final UploadThumbnailInfo doUpload(Uri uri,
            DecoderInputStream decoderInputStream, long contentLen,
            KssTransferStopper stoper) throws KscException, InterruptedException {

        UploadThumbnailInfo info = null;

        Map<String, Object> result = null;
        try {
            KscHttpRequest httpRequest = new KscHttpRequest(
                    KscHttpRequest.HttpMethod.POST, uri, null, null);
            httpRequest.setPostEntity(new KssInputStreamEntity(
                    decoderInputStream, contentLen));

            KscHttpResponse httpResponse = mTransmitter.execute(httpRequest,
                    4, stoper);
            ErrorHelper.throwError(httpResponse, TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP);

            if (httpResponse.getStatusCode() != 200) {
                ServerException exception = new ServerException(
                        httpResponse.getStatusCode(), httpResponse.dump(), TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP);
                Log.w("ThumbnailUploader_Log", "Exception in doUpload", exception);
                throw exception;
            }
            result = ApiDataHelper.contentToMap(httpResponse, TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP);
            info = new UploadThumbnailInfo(result);
            return info;
        } finally {
            // The map is recycled only after UploadThumbnailInfo's constructor has read it, so
            // that object must not keep relying on the map itself.
            if (result instanceof IObtainable) {
                ((IObtainable) result).recycle();
            }
        }
    }
    
    /**
     * Order of choice: a secure key from the server selects RC4. Failing that, the E2EE decoder is
     * used when encryption is needed and a record key has been filled, with the record key, its IV
     * and 1. Otherwise an EmptyDecoder is used.
     */
    public final IKscDecoder getUploadThumbnailDecoder(
    		IKssUploadRequestResult uploadInfo) throws InvalidKeyException {
        IKscDecoder decoder;
        
        byte[] secureKey = uploadInfo.getSecureKey();
        if (secureKey != null) {
            decoder = new RC4Encoder(secureKey);
        } else {
            if (mEncryptInfo.isNeedEncrypt()
                    && mEncryptInfo.getRecordKey() != null) {
                decoder = new E2EETransferDecoder(mEncryptInfo.getRecordKey(),
                        mEncryptInfo.getRecordIV(),
                        1);
            } else {
				decoder = new EmptyDecoder();
			}
		}
        return decoder;
	}
    
    /**
     * The whole file is hashed and compared with the SHA-1 stored in the upload info.
     * TextUtils.equals treats two nulls as equal and a null against a value as different. The
     * 403002 KscException is not an IOException, so it leaves the catch unchanged.
     */
    public final void verifyFile(KssUploadFile file, KssUploadInfo uploadInfo)
            throws KscException, InterruptedException {
        String lastChecksum = uploadInfo.getFileInfo().getSha1();
        InputStream inStream = null;
        try {
            inStream = file.getInputStream();
            String fileSha1 = Encode.SHA1Encode(inStream);
            if (!TextUtils.equals(lastChecksum, fileSha1)) {
                throw new KscException(403002, "Thumbnail file has changed.",
                        TransferStep.UPLOAD_PREPARE);
            }
        } catch (IOException e) {
            throw KscException.newException(e, null, TransferStep.UPLOAD_PREPARE);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Throwable e) {}
            }
        }
    }
    
    /**
     * Six reply fields are stored as a JSON string in the shared upload context. Android's
     * JSONObject.put removes the key when a value is null, so null fields are left out of the
     * string.
     */
    public final void setCommitThumbnailJsonStr(UploadThumbnailInfo uploadInfoResult) throws JSONException {
    	JSONObject obj = new JSONObject();
    	obj.put("commit_meta", uploadInfoResult.commitMeta);
    	obj.put("meta", uploadInfoResult.meta);
    	obj.put("resolution", uploadInfoResult.resolution);
    	obj.put("sha1", uploadInfoResult.sha1);
    	obj.put("size", uploadInfoResult.size);
    	obj.put("clusterId", uploadInfoResult.clusterId);
		mUploadContext.setThumbnailCommitString(obj.toString());
	}
}
