/*
 * Shared skeleton for collection sync requests: buildRequest puts the collection type first in a
 * name-value parameter list, lets the subclass append its own fields and pick the URL, then wraps
 * them in a Request. A successful JSON response goes to the subclass through handleSuccessValues,
 * while any non-OK error raises the item's retry count.
 */
package com.miui.gallery.cloud.operation.colltion;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.data.remote.RequestCollectionItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class CollectionBase extends RequestOperationBase {
    /**
     * Sent as the "type" parameter; a null or empty value makes buildRequest return null instead
     * of a request.
     */
    public final String mType;

    public CollectionBase(Context context, String type) {
        super(context);
        this.mType = type;
    }

    public final String getType() {
        return mType;
    }

    @Override
    public final Request buildRequest(Account account, RequestItemBase itemBase) throws Exception {
        ArrayList<NameValuePair> postParams = new ArrayList<>();
        // Checked before any parameter is added, so a missing type yields null rather than a
        // request without a type, and callers get null back.
        if (getType() == null || getType().isEmpty()) {
            SyncLogger.e(getTag(), "collection request build type error");
            return null;
        }
        postParams.add(new BasicNameValuePair("type", getType()));
        // The cast requires itemBase to be a RequestCollectionItem, or a ClassCastException
        // escapes; subclass parameters always follow "type" in the list.
        handlePostParam(postParams, (RequestCollectionItem) itemBase);
        // Retry count and re-request flag are read from the item at build time, so a count raised
        // by onRequestError shows up in the next build.
        return new Request.Builder()
                .setMethod(2)
                .setUrl(getUrl())
                .setRetryTimes(itemBase.createRetryTimes)
                .setNeedReRequest(itemBase.needReRequest)
                .setParams(postParams)
                .build();
    }

    public abstract String getUrl();

    @Override
    public GallerySyncCode onPreRequest(RequestItemBase request) {
        return super.onPreRequest(request);
    }

    @Override
    public final void onRequestSuccess(RequestItemBase request, JSONObject jsonObject) throws Exception {
        // Same cast rule as buildRequest; all parsing of the response is left to
        // handleSuccessValues.
        handleSuccessValues(jsonObject, (RequestCollectionItem) request);
    }

    public abstract void handlePostParam(ArrayList<NameValuePair> postParams,RequestCollectionItem request);

    public abstract void handleSuccessValues(JSONObject jsonObject,RequestCollectionItem request);

    @Override
    public void onRequestError(GallerySyncCode code, RequestItemBase request, JSONObject jsonObject) throws Exception {
        // Each non-OK error adds one to the item's createRetryTimes, e.g. 0 becomes 1 after the
        // first failure; an OK code changes nothing.
        if (code != GallerySyncCode.OK) {
            SyncLogger.e(getTag(), "request error: " + code);
            request.createRetryTimes += 1;
        }
    }
}
