package com.google.android.apps.photos.backup.apiservice.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Photos app's backup service (the app is not on this machine), answering the
 * backup client's binder call (interface token and transaction of zzco: a method name and a Bundle
 * in, a Bundle out). It keeps the Photos side's state: the signed-in account (none: signed out),
 * the user's connection consent, whether backup is on, the client's media that Photos holds, with
 * their favourite and trash marks, and the status callbacks, which it tells when backup is turned on
 * or off. Pages of the Photos app come back as pending intents to its activity. A method it does not
 * keep state for answers an error.
 */
public class PhotosSdkBackupApiServiceStandIn extends Binder {
    public static final String PACKAGE = "com.google.android.apps.photos";
    private static final String DESCRIPTOR = "com.google.android.libraries.photos.sdk.backup.BackupApiService";

    private final Context mContext;
    private String mAccountName;
    private boolean mConsent;
    private boolean mBackupEnabled;
    private final Map<String, Long> mMediaSizes = new LinkedHashMap<>();
    private final Set<String> mFavorites = new LinkedHashSet<>();
    private final Set<String> mTrash = new LinkedHashSet<>();
    private final List<String> mDeleted = new ArrayList<>();
    private final List<IBinder> mCallbacks = new ArrayList<>();

    public PhotosSdkBackupApiServiceStandIn(Context context) {
        mContext = context;
    }

    /** The user signs in to Photos with this account and gives the app's connection consent. */
    public synchronized void signInAndConsent(String accountName) {
        mAccountName = accountName;
        mConsent = true;
    }

    /** Photos holds a backed-up copy of the client's media. */
    public synchronized void addBackedUpMedia(String mediaId, long size) {
        mMediaSizes.put(mediaId, size);
    }

    /** The user turns backup on or off in Photos: the status callbacks are told. */
    public void setBackupEnabled(boolean enabled) throws RemoteException {
        List<IBinder> callbacks;
        Bundle status;
        synchronized (this) {
            mBackupEnabled = enabled;
            callbacks = new ArrayList<>(mCallbacks);
            status = status();
        }
        for (IBinder callback : callbacks) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeBundle(status);
                callback.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String method = data.readString();
        Bundle args = data.readBundle(getClass().getClassLoader());
        Bundle answer = answer(method, args == null ? new Bundle() : args);
        reply.writeNoException();
        reply.writeBundle(answer);
        return true;
    }

    private synchronized Bundle status() {
        Bundle status = new Bundle();
        if (mAccountName != null) {
            status.putString("account_name", mAccountName);
            status.putString("display_name", mAccountName);
            // The account has no profile photo: an empty URL.
            status.putString("profile_photo_url", "");
        }
        status.putBoolean("backup_enabled", mBackupEnabled);
        status.putString("state", mAccountName == null || !mBackupEnabled ? "BACKUP_OFF" : "BACKUP_COMPLETED");
        long used = 0;
        for (long size : mMediaSizes.values()) {
            used += size;
        }
        status.putLong("quota_usage", used);
        // The account's storage: the 15 GiB that a free account has.
        status.putLong("quota_limit", 15L << 30);
        status.putBoolean("quota_unlimited", false);
        status.putString("quota_warning", "NONE");
        return status;
    }

    private Bundle marks(List<String> ids, String column, Set<String> marked, boolean mark) {
        List<String> values = new ArrayList<>();
        for (String id : ids) {
            if (!mMediaSizes.containsKey(id)) {
                continue;
            }
            if (mark) {
                marked.add(id);
            } else {
                marked.remove(id);
            }
            values.add(id);
            values.add(marked.contains(id) ? "1" : "0");
        }
        Bundle answer = new Bundle();
        answer.putStringArray("columns", new String[] {"media_id", column});
        answer.putStringArray("values", values.toArray(new String[0]));
        return answer;
    }

    private Bundle page(String page) {
        Intent intent = new Intent("com.google.android.apps.photos.action." + page).setPackage(PACKAGE);
        Bundle answer = new Bundle();
        answer.putParcelable("intent", PendingIntent.getActivity(mContext, page.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    private synchronized Bundle answer(String method, Bundle args) {
        Bundle answer = new Bundle();
        String[] idArray = args.getStringArray("media_ids");
        List<String> ids = idArray == null ? new ArrayList<>() : List.of(idArray);
        switch (method) {
            case "getPhotosBackupStatus":
                return status();
            case "verifyAppState":
                answer.putString("install_action", "NONE_REQUIRED");
                answer.putBoolean("api_available", true);
                return answer;
            case "hasUserGrantedConnectionConsentInPhotos":
                answer.putBoolean("result", mConsent);
                return answer;
            case "shouldConnectToPhotos":
                answer.putBoolean("result", !mConsent);
                return answer;
            case "setStatusCallback":
                mCallbacks.add(args.getBinder("callback"));
                return answer;
            case "clearStatusCallback":
                mCallbacks.remove(args.getBinder("callback"));
                return answer;
            case "favorite":
                return marks(ids, "is_favorite", mFavorites, true);
            case "unfavorite":
                return marks(ids, "is_favorite", mFavorites, false);
            case "moveToTrash":
                return marks(ids, "is_trashed", mTrash, true);
            case "restoreFromTrash":
                return marks(ids, "is_trashed", mTrash, false);
            case "permanentDelete":
            case "permanentDeleteWithRetry": {
                boolean all = true;
                for (String id : ids) {
                    if (mMediaSizes.remove(id) == null) {
                        all = false;
                    } else {
                        mFavorites.remove(id);
                        mTrash.remove(id);
                        mDeleted.add(id);
                    }
                }
                answer.putBoolean("result", all);
                return answer;
            }
            case "queryPermanentDeletedMedia": {
                byte[] token = args.getByteArray("sync_token");
                int from = token == null || token.length == 0 ? 0 : Integer.parseInt(new String(token));
                answer.putStringArray("media_ids", mDeleted.subList(Math.min(from, mDeleted.size()), mDeleted.size())
                        .toArray(new String[0]));
                answer.putByteArray("sync_token", String.valueOf(mDeleted.size()).getBytes());
                return answer;
            }
            case "getTrashRetentionPolicyDays":
                answer.putInt("result", 60);
                return answer;
            case "logImpression":
                return answer;
            case "getIntentToGrantConnectionConsentInPhotos":
                return page("CONNECTION_CONSENT");
            case "getIntentToOpenBackupSettingsInPhotos":
                return page("BACKUP_SETTINGS");
            case "getIntentToDisplayBackupStatusInPhotos":
                return page("BACKUP_STATUS");
            case "getIntentToOpenBackupSettingsForDeviceFoldersInPhotos": {
                // the folders' backup settings, on the folder that the client names (none: the list)
                Bundle folders = page("BACKUP_FOLDERS");
                folders.putString("info_detail", "SUCCESS");
                return folders;
            }
            default:
                answer.putString("error", "The Photos stand-in does not serve " + method);
                return answer;
        }
    }
}
