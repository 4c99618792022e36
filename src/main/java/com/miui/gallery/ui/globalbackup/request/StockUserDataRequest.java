/*
 * A network request whose success handler parses the response JSON into StockUserDataResponse and
 * returns its galleryUsedQuota flag. A Builder collects the method (default 0) and the URL and
 * passes them to the CloudBaseRequest constructor.
 */
package com.miui.gallery.ui.globalbackup.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;

import org.json.JSONObject;

public class StockUserDataRequest extends CloudBaseRequest {

    public StockUserDataRequest(Builder builder) {
        super(builder.mMethod, builder.mUrl);
    }

    @Override
    public Boolean onRequestSuccess(JSONObject json) throws RequestError {
        try {
            // The anonymous TypeToken subclass captures the generic target type that fromJson
            // needs.
            StockUserDataResponse result = fromJson(json, new TypeToken<StockUserDataResponse>() {
            }.getType());
            return result.galleryUsedQuota;
        } catch (JsonParseException e) {
            e.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR, e.getMessage(), json);
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR, e.getMessage(), json);
        }
        return null;
    }

    public static class Builder {

        public int mMethod = 0;
        public String mUrl;

        public StockUserDataRequest.Builder setMethod(int method) {
            this.mMethod = method;
            return this;
        }

        public StockUserDataRequest.Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public StockUserDataRequest build() {
            return new StockUserDataRequest(this);
        }
    }
}
