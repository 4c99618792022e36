/*
 * Builds the request and commit parameters for thumbnail uploads and computes the metadata sent by
 * the request step. The request step hashes the thumbnail file named by the parameter and tags it
 * with the resolution from setCurrentResolution, so that setter must run first. Both steps wrap a
 * single JSON object in a one-element array and store it as a string in the map from the subclass
 * hook. Both thumbnail flags return false, and the header and nested-controller getters return
 * null, unless a subclass overrides them.
 */
package cn.sybedor.android.kss.transferclient.controller.impl;

import cn.sybedor.android.kss.transferclient.controller.UploadController;
import cn.sybedor.android.utils.Encode;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThumbnailUploadController implements UploadController {

    /**
     * Written into the thumbnail meta as "resolution"; it stays 0 until setCurrentResolution is
     * called.
     */
    public int mCurrentResolution;

    @Override
    public Map<String, String> getRequestUploadParams(int clusterId, RequestUploadParameter parameter)
            throws JSONException, IOException, E2EEException {
        JSONObject metaInfo = getThumbnailMetaInfo(parameter.getFileName());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requestThumbMeta", metaInfo);
        String encryptInfoJsonString = parameter.getEncryptInfoStrOrNull();
        if (null != encryptInfoJsonString) {
            // Here the encryption info is parsed into a nested JSON object, so a malformed string
            // raises JSONException before any map is built.
            jsonObject.put("encryptInfo", new JSONObject(encryptInfoJsonString));
        }
        JSONArray array = new JSONArray();
        array.put(jsonObject);
        Map<String, String> extraParams = getThumbnailRequestUploadParams(clusterId);
        if (null == extraParams) {
            extraParams = new HashMap<String, String>();
        }
        // Put after the hook, so it overwrites any "thumbnailInfos" the subclass supplied; the
        // value looks like [{"requestThumbMeta":{...},"encryptInfo":{...}}], with encryptInfo
        // absent when there is none.
        extraParams.put("thumbnailInfos", array.toString());
        return extraParams;
    }

    @Override
    public Map<String, String> getCommitUploadParams(int clusterId, CommitParameter parameter)
            throws JSONException, E2EEException {
        Map<String, String> extraParams = getThumbnailCommitUploadParams(clusterId);
        if (null == extraParams) {
            extraParams = new HashMap<String, String>();
        }
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // The thumbnail commit string must itself be valid JSON, because it is parsed and nested
        // under "kssCommit" next to the upload id.
        jsonObject.put("kssCommit", new JSONObject(parameter.getThumbnailCommitString()));
        jsonObject.put("uploadId", parameter.getUploadId());
        String encryptInfoJsonString = parameter.getEncryptInfoStrOrNull();
        if (null != encryptInfoJsonString) {
            jsonObject.put("encryptInfo", new JSONObject(encryptInfoJsonString));
        }
        array.put(jsonObject);
        extraParams.put("commitMetas", array.toString());
        return extraParams;
    }

    @Override
    public boolean needUploadLargeThumbnail() {
        return false;
    }

    @Override
    public boolean needUploadSmallThumbnail() {
        return false;
    }

    public void setCurrentResolution(int resolution) {
        mCurrentResolution = resolution;
    }

    /**
     * Get small thumb file to upload
     *
     * @throws IOException
     */
    public abstract File getSmallThumbFile(String filePath) throws IOException;

    /**
     * Get large thumb file to upload
     *
     * @throws IOException
     */
    public abstract File getLargeThumbFile(String filePath) throws IOException;

    public abstract Map<String, String> getThumbnailRequestUploadParams(int clusterId);

    public abstract Map<String, String> getThumbnailCommitUploadParams(int clusterId);

    /**
     * Reads the whole file once in 16 KB chunks and feeds each chunk to both the MD5 and the SHA-1
     * digest, then records both hex digests with the file length and current resolution. A missing
     * file raises an IOException before any stream is opened, and the stream is closed in finally
     * even when reading fails.
     */
    public final JSONObject getThumbnailMetaInfo(String fileName) throws IOException, JSONException,
            E2EEException {
        InputStream is = null;
        JSONObject infoObj = new JSONObject();
        File file = new File(fileName);
        byte[] buffer = new byte[16384];
        if (!file.exists()) {
            throw new IOException();
        }
        try {
            is = new FileInputStream(file);
            MessageDigest metaDigest = MessageDigest.getInstance("md5");
            MessageDigest sha1Digest = MessageDigest.getInstance("sha1");
            int size = 0;
            // The loop ends only when read returns -1 at end of stream; a read of zero bytes just
            // goes round again.
            while ((size = is.read(buffer)) >= 0) {
                sha1Digest.update(buffer, 0, size);
                metaDigest.update(buffer, 0, size);
            }
            infoObj.put("resolution", mCurrentResolution);
            infoObj.put("sha1", Encode.byteArrayToHexString(sha1Digest.digest()));
            infoObj.put("md5", Encode.byteArrayToHexString(metaDigest.digest()));
            // The size is taken from file.length(), not from the number of bytes counted while
            // hashing.
            infoObj.put("size", file.length());
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is rethrown wrapped in E2EEException, which keeps the
            // method's checked exceptions to the three it declares.
            throw new E2EEException("NoSuchAlgorithmException happened when get ThumbnailMetaInfo", e);
        } finally {
            if (null != is) {
                is.close();
            }
        }
        return infoObj;
    }

    @Override
    public Map<String, String> getRequestUploadHeaders() {
        return null;
    }

    @Override
    public ThumbnailUploadController getThumbnailUploadController() {
        return null;
    }

    @Override
    public Map<String, String> getCommitUploadHeaders() {
        return null;
    }
}
