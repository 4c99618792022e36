/*
 * Generic cloud sync contract: one execute call takes account, auth token, message and request
 * item, returning a typed sync result or throwing.
 */
package com.miui.gallery.cloud.operation;

import android.accounts.Account;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.data.remote.RequestItemBase;

public interface Operation<T> {

    GallerySyncResult<T> execute(Account account, GalleryExtendedAuthToken authToken, String msg, RequestItemBase item) throws Exception;
}
