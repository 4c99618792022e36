/*
 * Supplies the pinned-content update URL and fields: the collection's server id, extra JSON text,
 * server tag as eTag, a visibility flag and a client timestamp.
 */
package com.miui.gallery.cloud.operation.colltion;

import android.content.Context;

import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.data.remote.RequestCollectionItem;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class UpdateContent extends CollectionBase{
    public UpdateContent(Context context, String type) {
        super(context, type);
    }

    @Override
    public String getUrl() {
        return HostManager.Collections.getUpdatePinnedContentUrl();
    }

    @Override
    public void handlePostParam(ArrayList<NameValuePair> postParams, RequestCollectionItem request) {
        postParams.add(new BasicNameValuePair("id", request.mDbCollection.getServerId()));
        postParams.add(new BasicNameValuePair("contentJson", request.mDbCollection.getExtra()));
        postParams.add(new BasicNameValuePair("eTag", String.valueOf(request.mDbCollection.getServerTag())));
        // Visibility is always sent as true, whatever the collection holds.
        postParams.add(new BasicNameValuePair("isVisible", "true"));
        // Read at build time in epoch milliseconds, so each rebuild, including retries, sends a
        // fresh time.
        postParams.add(new BasicNameValuePair("clientModifyTime", "" + System.currentTimeMillis()));
    }
}
