/*
 * Builds a cloud request whose success handler turns the returned JSON into a
 * TransferUserDataSizeResponse holding quota values and gallery image and video counts. The
 * Builder collects a method code and a URL. build passes them to the CloudBaseRequest constructor,
 * and parsing happens later in onRequestSuccess.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;

import org.json.JSONObject;

/**
 * 获取用户空间、类型资源信息
 */

public class TransferUserDataSizeRequest extends CloudBaseRequest {
    private TransferUserDataSizeRequest(Builder builder) {
        super(builder.getMethod(),builder.getUrl());
    }

    /**
     * Parses the JSONObject itself through fromJson. A JsonParseException is reported as
     * PARSE_ERROR and any other exception as HANDLE_ERROR, each with the raw object attached.
     */
    @Override
    public TransferUserDataSizeResponse onRequestSuccess(JSONObject jsonObject) throws RequestError {
        try {
            return fromJson(jsonObject, new TypeToken<TransferUserDataSizeResponse>() {
            }.getType());
        }catch (JsonParseException e){
            e.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR,e.getMessage(),jsonObject);
        }catch (Exception e){
            e.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR,e.getMessage(),jsonObject);
        }
        // Reached only when deliverError returns without throwing, so a failed parse gives the
        // caller null.
        return null;
    }

    public static class Builder {
        /**
         * Defaults to 1002 unless setMethod is called; mUrl has no default, and build does not
         * check it.
         */
        public int mMethod = 1002;
        public String mUrl;

        public Builder setMethod(int method) {
            mMethod = method;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public int getMethod() {
            return mMethod;
        }

        public String getUrl() {
            return mUrl;
        }

        public TransferUserDataSizeRequest build() {
            return new TransferUserDataSizeRequest(this);
        }
    }
}
