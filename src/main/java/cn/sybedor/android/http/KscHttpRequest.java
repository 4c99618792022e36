package cn.sybedor.android.http;

import android.net.Uri;

import cn.sybedor.android.kss.upload.KssInputStreamEntity;

import java.util.Map;

/**
 * One request to the file store: method, url, headers, form parameters (sent as the body of a POST
 * without an entity) and the entity of a POST.
 */
public class KscHttpRequest {
    public enum HttpMethod {
        GET,
        POST
    }

    public final HttpMethod mMethod;
    public final Uri mUri;
    public final Map<String, String> mHeaders;
    public final Map<String, String> mParams;
    public KssInputStreamEntity mPostEntity;

    public KscHttpRequest(HttpMethod method, Uri uri, Map<String, String> headers, Map<String, String> params) {
        mMethod = method;
        mUri = uri;
        mHeaders = headers;
        mParams = params;
    }

    public void setPostEntity(KssInputStreamEntity entity) {
        mPostEntity = entity;
    }
}
