/*
 * Defines the network request for the cloud search status and the builder that configures it.
 * CloudSearchStatusHelper builds one and executes it synchronously. It then receives either the
 * CloudSearchStatusResponse that onRequestSuccess passes to deliverResponse, or an error from
 * deliverError.
 */
package com.miui.gallery.search;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.BaseGalleryRequest;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.json.BaseJsonRequest;

import org.json.JSONObject;

public class CloudSearchStatusRequest extends BaseGalleryRequest {
    public CloudSearchStatusRequest(Builder builder) {
        super(builder.getMethod(), builder.getUrl());
    }

    /**
     * Converts the JSON body into a CloudSearchStatusResponse through Gson. A malformed body is
     * reported as PARSE_ERROR and any other failure as HANDLE_ERROR, each with the raw JSON
     * attached, instead of being rethrown.
     */
    @Override
    public void onRequestSuccess(JSONObject response) throws Exception {
        try {
            CloudSearchStatusResponse cloudSearchStatusResponse = (CloudSearchStatusResponse) BaseJsonRequest.fromJson(
                    response.toString(),
                    new TypeToken<CloudSearchStatusResponse>() {
                    }.getType()
            );
            deliverResponse(cloudSearchStatusResponse);
        } catch (JsonParseException jsonParseException) {
            jsonParseException.printStackTrace();
            deliverError(
                    ErrorCode.PARSE_ERROR,
                    jsonParseException.getMessage(),
                    response
            );
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(
                    ErrorCode.HANDLE_ERROR,
                    e.getMessage(),
                    response
            );
        }
    }


    /**
     * Holds the method code and the URL; the method defaults to 1002, and the URL stays null until
     * setUrl is called.
     */
    public static class Builder {
        public int mMethod;
        public String mUrl;

        public Builder() {
            mMethod = 1002;
        }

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

        public CloudSearchStatusRequest build() {
            return new CloudSearchStatusRequest(this);
        }
    }
}
