/*
 * Sends a request to the Builder's URL and treats the reply as a plain acknowledgement. When the
 * result key equals ok the reply is logged; otherwise nothing happens. onRequestSuccess returns
 * null in every case.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferClickDialogRequest extends CloudBaseRequest {
    public TransferClickDialogRequest(Builder builder) {
        super(builder.getMethod(), builder.getUrl());
    }

    /**
     * T is inferred where the call is made, so the null result fits any reference type.
     * JSONException is passed to deliverError as PARSE_ERROR and any other exception as
     * HANDLE_ERROR, and null is returned afterwards.
     */
    @Override
    public <T> T onRequestSuccess(JSONObject result) throws RequestError {
        try {
            if(result.has("result") && result.getString("result").equals("ok")){
                DefaultLogger.d("TransferClickDialogRequest","TransferClickDialogRequest -> onRequestSuccess -> "+result);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR, exception.getMessage(), result);
        } catch (Exception exception) {
            exception.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR, exception.getMessage(), result);
        }
        return null;
    }

    public static class Builder {
        /**
         * Stays 0 unless setMethod is called before build().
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

        public TransferClickDialogRequest build() {
            return new TransferClickDialogRequest(this);
        }
    }

}
