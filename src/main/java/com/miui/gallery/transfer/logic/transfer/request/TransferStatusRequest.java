/*
 * Requests the transfer status and parses the whole JSON reply into a TransferStatusResponse,
 * which TransferRequestHelper passes on to TransferRequestUtils. Callers set method and URL on the
 * Builder, and the private constructor hands them to CloudBaseRequest.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;

import org.json.JSONObject;

public class TransferStatusRequest extends CloudBaseRequest {
    private TransferStatusRequest(Builder builder) {
        super(builder.getMethod(), builder.getUrl());
    }

    /**
     * Gson errors become PARSE_ERROR and any other exception becomes HANDLE_ERROR via
     * deliverError. Either way null is returned, so callers have to cope with a null response.
     */
    @Override
    public TransferStatusResponse onRequestSuccess(JSONObject result) throws RequestError {
        try {
            return fromJson(result, new TypeToken<TransferStatusResponse>() {
            }.getType());
        } catch (JsonParseException parseException) {
            parseException.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR, parseException.getMessage(), result);
        } catch (Exception exception) {
            exception.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR, exception.getMessage(), result);
        }
        return null;
    }

    public static class Builder {
        /**
         * Left at 0 unless setMethod is called; TransferRequestHelper sets 0 explicitly.
         */
        public int mMethod = 0;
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

        public TransferStatusRequest build() {
            return new TransferStatusRequest(this);
        }
    }
}
