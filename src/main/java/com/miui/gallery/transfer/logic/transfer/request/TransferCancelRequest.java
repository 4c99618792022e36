/*
 * Sends a request to the Builder's URL and only logs when the reply carries result equal to ok.
 * onRequestSuccess declares Integer but returns null on every path, so callers get no value from
 * the reply.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferCancelRequest extends CloudBaseRequest {
    public TransferCancelRequest(Builder builder) {
        // Reads mMethod directly because this Builder has no getMethod accessor. The value is 0
        // unless setMethod was called.
        super(builder.mMethod, builder.getUrl());
    }

    /**
     * JSONException has to be caught before Exception, which it extends. It is reported as
     * PARSE_ERROR, while anything else, including a NullPointerException from a null result,
     * becomes HANDLE_ERROR.
     */
    @Override
    public Integer onRequestSuccess(JSONObject result) throws RequestError {
        try {
            if(result.has("result") && result.getString("result").equals("ok")){
                DefaultLogger.d("TransferCancelRequest","TransferCancelRequest -> onRequestSuccess -> "+result);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR, jsonException.getMessage(), result);
        } catch (Exception exception) {
            exception.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR, exception.getMessage(), result);
        }
        return null;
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

        public String getUrl() {
            return mUrl;
        }

        public TransferCancelRequest build() {
            return new TransferCancelRequest(this);
        }
    }
}
