/*
 * Passes an edit's result and message unchanged to the caller's callback, if there is one. It then
 * clears the API's pending-callback field so the slot is free for the next request.
 */
package us.renbenix.edit.sdk.core;

import us.renbenix.edit.sdk.core.callback.EditCallback;

class PendingResetCallback implements EditCallback {

    final PGEditCoreAPI api;
    final IPGEditCallback callback;

    PendingResetCallback(PGEditCoreAPI api, IPGEditCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onComplete(int result, Object msg) {
        // callback
        if (callback != null) {
            callback.onEditFinish(result, msg);
        }

        // reset callback
        if (api.mPenddingCallback != null) {
            api.mPenddingCallback = null;
        }
    }
}
