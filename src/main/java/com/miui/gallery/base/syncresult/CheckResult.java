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
}
