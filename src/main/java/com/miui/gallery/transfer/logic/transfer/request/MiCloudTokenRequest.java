/*
 * Builds a request that sends a cookies string to the server and parses the whole JSON reply into
 * a MiCloudTokenResponse. Callers fill the nested Builder with method, URL and cookies, then call
 * build(). The private constructor hands method and URL to CloudBaseRequest and adds the cookies
 * as a request parameter. Parse and handling failures are reported through deliverError, and the
 * method then returns null.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;

import org.json.JSONObject;

public class MiCloudTokenRequest extends CloudBaseRequest {
    private MiCloudTokenRequest(Builder builder) {
        super(builder.getMethod(), builder.getUrl());
        // The builder's cookies string travels under the parameter name serviceToken, so
        // setCookies has to be called before build() for it to be sent.
        addParam("serviceToken", builder.getCookies());
    }

    /**
     * Gson's JsonParseException is caught first and reported as PARSE_ERROR, and any other
     * exception becomes HANDLE_ERROR. In both cases null is returned instead of a response.
     */
    @Override
    public MiCloudTokenResponse onRequestSuccess(JSONObject result) throws RequestError {
        try {
            return fromJson(result, new TypeToken<MiCloudTokenResponse>() {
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
         * Stays 0 when setMethod is never called.
         */
        public int mMethod = 0;
        public String mUrl;
        public String mCookies;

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

        public String getCookies() {
            return mCookies;
        }

        public Builder setCookies(String cookies) {
            mCookies = cookies;
            return this;
        }

        public MiCloudTokenRequest build() {
            return new MiCloudTokenRequest(this);
        }
    }
}
