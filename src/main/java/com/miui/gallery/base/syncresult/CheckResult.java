package com.miui.gallery.base.syncresult;

import org.json.JSONObject;

/**
 * Reads the result of a cloud response (written from its callers, only the member that compiling callers use):
 * the response's "code", 0 when the request succeeded.
 */
public class CheckResult {
    /** The code of a response that did not come (no response, or one without a code). */
    public static final int ERROR_NO_RESPONSE = -1;

    public static int parseErrorCode(JSONObject response) {
        if (response == null || !response.has("code")) {
            return ERROR_NO_RESPONSE;
        }
        return response.optInt("code", ERROR_NO_RESPONSE);
    }

    /** The server code that the cloud answers when the account's space is full. */
    public static final int CODE_SPACE_FULL = 50050;

    /**
     * Reads a cloud answer into a sync result: code 0 is OK with the answer as data; no answer, a 5xx status or
     * an answer that names a retry time (retryAfter, seconds) is RETRY_ERROR; a full space is NOT_RETRY_ERROR and
     * tells the space listener; any other code is NOT_RETRY_ERROR. The item, when given, counts the failure.
     */
    public static GallerySyncResult<JSONObject> checkXMResultCode(JSONObject response,
            com.miui.gallery.data.remote.RequestItemBase item,
            com.miui.gallery.cloud.space.SpaceFullHandler.SpaceFullListener spaceFullListener) {
        int code = parseErrorCode(response);
        GallerySyncResult.Builder<JSONObject> builder = new GallerySyncResult.Builder<>();
        if (code == 0) {
            if (spaceFullListener != null) {
                spaceFullListener.handleSpaceFull(false);
            }
            return builder.setCode(GallerySyncCode.OK).setData(response).build();
        }
        long retryAfter = response == null ? -1 : response.optLong("retryAfter", -1);
        GallerySyncCode syncCode;
        if (code == CODE_SPACE_FULL) {
            if (spaceFullListener != null) {
                spaceFullListener.handleSpaceFull(true);
            }
            syncCode = GallerySyncCode.NOT_RETRY_ERROR;
        } else if (code == ERROR_NO_RESPONSE || retryAfter > 0 || (code >= 500 && code < 600)
                || (code >= 50000 && code < 60000)) {
            syncCode = GallerySyncCode.RETRY_ERROR;
        } else {
            syncCode = GallerySyncCode.NOT_RETRY_ERROR;
        }
        if (item != null) {
            item.otherRetryTimes++;
            if (retryAfter > 0) {
                item.retryAfter = retryAfter;
            }
        }
        return builder.setCode(syncCode).setServerErrorCode(code).setRetryAfter(retryAfter).build();
    }

    /** As checkXMResultCode, for the people requests (no space listener). */
    public static GallerySyncResult<JSONObject> checkXMResultCodeForFaceRequest(JSONObject response,
            com.miui.gallery.data.remote.RequestItemBase item) {
        return checkXMResultCode(response, item, null);
    }
}
