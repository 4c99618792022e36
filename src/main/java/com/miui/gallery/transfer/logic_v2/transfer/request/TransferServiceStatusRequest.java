/*
 * Builds a cloud request from a method code and URL and turns a successful JSON reply into a
 * TransferServiceStatusResponse with Gson. Parse failures go to deliverError as PARSE_ERROR and
 * any other failure as HANDLE_ERROR. In both failure cases the method returns null, so callers
 * must handle a null result alongside the delivered error.
 */
package com.miui.gallery.transfer.logic_v2.transfer.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;

import org.json.JSONObject;

public class TransferServiceStatusRequest extends CloudBaseRequest {
    public TransferServiceStatusRequest(Builder builder) {
        // Only the builder's method and URL reach the base request, and the builder itself is not
        // kept.
        super(builder.mMethod, builder.mUrl);
    }

    @Override
    public TransferServiceStatusResponse onRequestSuccess(JSONObject response) throws RequestError {
        try {
            // Turns the JSONObject back into text and parses it with a TypeToken, so the result is
            // typed as TransferServiceStatusResponse.
            return fromJson(response.toString(), new TypeToken<TransferServiceStatusResponse>() {
            }.getType());
        }
        catch (JsonParseException ex) {
            ex.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR, ex.getMessage(), response);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR, ex.getMessage(), response);
        }
        return null;
    }

    public static class Builder {
        /**
         * Stays 0 if setMethod is never called, and mUrl stays null unless setUrl is called.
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

        public TransferServiceStatusRequest build() {
            return new TransferServiceStatusRequest(this);
        }

    }
}
