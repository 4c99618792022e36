/*
 * Builds a cloud request whose success handler maps the returned JSON into a
 * TransferUserPermissionResponse of service and transfer flags. The Builder holds a method code
 * and a URL for the CloudBaseRequest constructor, and onRequestSuccess parses the body once it
 * arrives.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;

import org.json.JSONObject;

public class TransferUserPermissionRequest extends CloudBaseRequest {

    private TransferUserPermissionRequest(Builder builder) {
        super(builder.getMethod(),builder.getUrl());
    }

    /**
     * Unlike the data-size request, this one serialises the object with toString and parses that
     * string. Parse failures go to deliverError as PARSE_ERROR and any other exception as
     * HANDLE_ERROR.
     */
    @Override
    public TransferUserPermissionResponse onRequestSuccess(JSONObject jsonObject) throws RequestError {
        try {
            return fromJson(jsonObject.toString(), new TypeToken<TransferUserPermissionResponse>() {
            }.getType());
        }catch (JsonParseException e){
            e.printStackTrace();
            deliverError(ErrorCode.PARSE_ERROR,e.getMessage(),jsonObject);
        }catch (Exception e){
            e.printStackTrace();
            deliverError(ErrorCode.HANDLE_ERROR,e.getMessage(),jsonObject);
        }
        // Returned only when deliverError comes back without throwing.
        return null;
    }

    public static class Builder{
        /**
         * Defaults to 0, not the 1002 used by the data-size builder, so a caller that needs
         * another code must call setMethod.
         */
        public int mMethod = 0;
        public String mUrl;

        public Builder setMethod(int method){
            mMethod = method;
            return this;
        }

        public Builder setUrl(String url){
            mUrl = url;
            return this;
        }

        public int getMethod(){
            return mMethod;
        }

        public String getUrl(){
            return mUrl;
        }

        public TransferUserPermissionRequest build(){
            return new TransferUserPermissionRequest(this);
        }
    }
}
