/*
 * Turns a cloud answer into the older sync result enum. Parsing is left to
 * base.syncresult.CheckResult, whose result code the private of switch maps one to one onto
 * GallerySyncResult. The error code is handed back unchanged.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.data.remote.RequestItemBase;

import org.json.JSONObject;

/**
 * The older sync's reading of a cloud answer (written from its callers, the people operations of
 * cloud.peopleface.syncoperation): the answer's code as base.syncresult.CheckResult reads it, given as the older
 * result enum.
 */
public class CheckResult {
    public enum GallerySyncResult {
        Ok, Cancel, TimeOut, RetryError, NotRetryError, AlbumNotExist, NotRetryCurrent
    }

    public static int parseErrorCode(JSONObject response) {
        return com.miui.gallery.base.syncresult.CheckResult.parseErrorCode(response);
    }

    public static GallerySyncResult checkXMResultCode(JSONObject response, RequestItemBase item,
            SpaceFullHandler.SpaceFullListener spaceFullListener) {
        // The base check gets the request item and the space-full listener as well, and may act on
        // them. Only its code field is kept here.
        return of(com.miui.gallery.base.syncresult.CheckResult.checkXMResultCode(response, item, spaceFullListener).code);
    }

    private static GallerySyncResult of(GallerySyncCode code) {
        switch (code) {
            case OK:
                return GallerySyncResult.Ok;
            case CANCEL:
                return GallerySyncResult.Cancel;
            case TIMEOUT:
                return GallerySyncResult.TimeOut;
            case RETRY_ERROR:
                return GallerySyncResult.RetryError;
            case ALBUM_NOT_EXIST:
                return GallerySyncResult.AlbumNotExist;
            case NOT_RETRY_CURRENT:
                return GallerySyncResult.NotRetryCurrent;
            // Any code without its own case above, unknown ones included, becomes NotRetryError.
            default:
                return GallerySyncResult.NotRetryError;
        }
    }
}
