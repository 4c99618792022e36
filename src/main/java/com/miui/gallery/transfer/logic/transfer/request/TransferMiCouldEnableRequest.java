/*
 * Fetches transfer control settings and pushes them to the listener through deliverResponse
 * instead of returning them. The reply is logged in full, then only its gallery_transfer_control
 * object is parsed into a TransferMiCloudResponse. Callers set method and URL on the Builder, and
 * the private constructor passes both to TransferBaseRequest.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.json.BaseJsonRequest;
import com.miui.gallery.transfer.logic.transfer.request.base.TransferBaseRequest;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONObject;

public class TransferMiCouldEnableRequest extends TransferBaseRequest {
    private TransferMiCouldEnableRequest(Builder builder) {
        super(builder.getMethod(), builder.getUrl());
    }

    @Override
    public void onRequestSuccess(JSONObject result) throws Exception {
        try {
            DefaultLogger.d("TransferMiCouldEnableRequest","TransferMiCouldEnableRequest -> onRequestSuccess -> "+result);
            // If the reply has no gallery_transfer_control object, getJSONObject throws
            // JSONException. That is not Gson's JsonParseException, so it lands in the second
            // catch and is reported as HANDLE_ERROR. Only malformed content inside the object
            // gives PARSE_ERROR.
            TransferMiCloudResponse response = BaseJsonRequest.fromJson(result.getJSONObject("gallery_transfer_control"), new TypeToken<TransferMiCloudResponse>() {
            }.getType());
            // Not reached when parsing fails; those cases go to deliverError instead.
            deliverResponse(response);
        } catch (JsonParseException parseException) {
            parseException.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR, parseException.getMessage(), result);
        } catch (Exception exception) {
            exception.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR, exception.getMessage(), result);
        }
    }

    public static class Builder {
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

        public TransferMiCouldEnableRequest build() {
            return new TransferMiCouldEnableRequest(this);
        }
    }
}
