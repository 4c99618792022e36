package com.miui.gallery.share;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.account.AccountHelper;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share album's blocking requests to the cloud service (written from their callers), each giving an
 * {@link AsyncResult}. Like {@link HomeShareOperations}, local failures use negative codes (-11 network not allowed,
 * -4 no account, -3 no token, -2 empty data) and any other non-zero code is the server's, passed on unchanged. The
 * cloud service is not part of this build (see {@link HostManager}): while signed out nothing is requested.
 */
public class AlbumShareOperations {
    private static final String TAG = "AlbumShareOperations";

    /** An invitation link that the owner sends: the album's server id and the link's URL. */
    public static class OutgoingInvitation {
        public final String albumId;
        public final String url;

        public OutgoingInvitation(String albumId, String url) {
            this.albumId = albumId;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /** The text that carries the invitation to its recipient (an SMS body, a shared text): the link. */
        public String toMessage() {
            return url;
        }
    }

    /** The invitation links already made, by album server id, so that a link is asked for once. */
    private static final Map<String, OutgoingInvitation> sInvitationCache = new HashMap<>();

    private static AsyncResult<JSONObject> request(boolean post, String url, List<NameValuePair> params) {
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            return AsyncResult.create(-11);
        }
        Context context = GalleryApp.sGetAndroidContext();
        Account account = AccountHelper.getXiaomiAccount(context);
        if (account == null) {
            return AsyncResult.create(-4);
        }
        GalleryExtendedAuthToken token = CloudUtils.getExtToken(context, account);
        if (token == null) {
            return AsyncResult.create(-3);
        }
        try {
            JSONObject response = post ? CloudUtils.postToXiaomi(url, params, null, account, token, 0, false)
                    : CloudUtils.getFromXiaomi(url, params, account, token, 0, false);
            int errorCode = CheckResult.parseErrorCode(response);
            if (errorCode != 0) {
                DefaultLogger.w(TAG, "request %s failed, reason is %d", url, errorCode);
                return AsyncResult.create(errorCode);
            }
            JSONObject data = response.optJSONObject("data");
            return data == null ? AsyncResult.create(-2) : AsyncResult.create(0, data);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "request " + url + " failed", e);
            return AsyncResult.create(CheckResult.ERROR_NO_RESPONSE);
        }
    }

    private static List<NameValuePair> params(String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        return params;
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The server's id of a share album id "creator-serverId" (the id itself when it has no creator part). */
    private static String serverIdOf(String albumId) {
        if (albumId == null) {
            return null;
        }
        String[] parts = albumId.split("-", 2);
        return parts.length >= 2 ? parts[1] : albumId;
    }

    /** The users of the given account ids. */
    public static AsyncResult<List<UserInfo>> requestUserInfo(List<String> userIds) {
        AsyncResult<JSONObject> result = request(false, HostManager.AlbumShareOperation.getUserInfo(),
                params("userIds", TextUtils.join(",", userIds)));
        if (result.mError != 0) {
            return AsyncResult.create(result.mError);
        }
        List<UserInfo> users = new ArrayList<>();
        JSONArray list = result.mData.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            UserInfo info = new UserInfo(item.optString("userId"));
            info.setMiliaoNick(item.optString("miliaoNick", null));
            info.setMiliaoIconUrl(item.optString("miliaoIcon", null));
            info.setMiliaoIconUrl150(item.optString("miliaoIcon_150", null));
            info.setMiliaoIconOrig(item.optString("miliaoIcon_orig", null));
            users.add(info);
        }
        return AsyncResult.create(0, users);
    }

    /** The users found by an account id or a phone number, as the server's JSON. */
    public static AsyncResult<String> getUserInfoByIdOrPhone(String idOrPhone) {
        AsyncResult<JSONObject> result = request(false, HostManager.AlbumShareOperation.getUserInfoByIdOrPhone(),
                params("key", idOrPhone));
        return result.mError != 0 ? AsyncResult.create(result.mError) : AsyncResult.create(0, result.mData.toString());
    }

    /** Invites an account to a share album ("creator-serverId" or the server id). */
    public static AsyncResult<Void> inviteUserByUserid(String userId, String albumId, boolean isFamily) {
        AsyncResult<JSONObject> result = request(true, HostManager.AlbumShareOperation.getInviteUser(),
                params("userId", userId, "sharedAlbumId", serverIdOf(albumId), "isFamily", String.valueOf(isFamily)));
        return AsyncResult.create(result.mError);
    }

    /** The invitation link of an album: the one already made, else a new one from the server. */
    public static AsyncResult<OutgoingInvitation> requestInvitation(String serverId, String creatorId) {
        if (TextUtils.isEmpty(serverId)) {
            return AsyncResult.create(-2);
        }
        synchronized (sInvitationCache) {
            OutgoingInvitation cached = sInvitationCache.get(serverId);
            if (cached != null) {
                return AsyncResult.create(0, cached);
            }
        }
        AsyncResult<JSONObject> result = request(false, HostManager.AlbumShareOperation.getInvitationUrl(),
                params("sharedAlbumId", serverId, "creatorId", creatorId));
        if (result.mError != 0) {
            return AsyncResult.create(result.mError);
        }
        String url = result.mData.optString("url", null);
        if (TextUtils.isEmpty(url)) {
            return AsyncResult.create(-2);
        }
        OutgoingInvitation invitation = new OutgoingInvitation(serverId, url);
        synchronized (sInvitationCache) {
            sInvitationCache.put(serverId, invitation);
        }
        return AsyncResult.create(0, invitation);
    }

    /** Forgets the invitation link of an album, so that the next request asks the server again. */
    public static void deleteCache(String serverId) {
        if (serverId == null) {
            return;
        }
        synchronized (sInvitationCache) {
            sInvitationCache.remove(serverId);
        }
    }

    /** The signed-in account's name as the share pages show it. */
    public static String myName() {
        return UserInfoCache.getInstance().getDisplayUserName(GalleryCloudUtils.getAccountName());
    }

    /** Removes users from an album: the ids removed and the ids that could not be. */
    public static AsyncResult<Pair<List<String>, List<String>>> kickSharers(String albumId, List<String> userIds) {
        AsyncResult<JSONObject> result = request(true, HostManager.AlbumShareOperation.getKickSharers(),
                params("sharedAlbumId", serverIdOf(albumId), "userIds", TextUtils.join(",", userIds)));
        if (result.mError != 0) {
            return AsyncResult.create(result.mError);
        }
        return AsyncResult.create(0, new Pair<>(toList(result.mData.optJSONArray("succeeded")),
                toList(result.mData.optJSONArray("failed"))));
    }

    /** Leaves an album that someone else shares. */
    public static AsyncResult<Void> exitAlbumShare(String albumId) {
        AsyncResult<JSONObject> result = request(true, HostManager.AlbumShareOperation.getExitShare(),
                params("sharedAlbumId", serverIdOf(albumId)));
        return AsyncResult.create(result.mError);
    }

    /** Shares an album to (or stops sharing it with) a kind of device; the names of the devices it is shared to. */
    public static AsyncResult<List<String>> switchShareDevice(String albumId, String deviceType, boolean share) {
        AsyncResult<JSONObject> result = request(true, HostManager.AlbumShareOperation.getAlbumDeviceInfo(),
                params("sharedAlbumId", serverIdOf(albumId), "deviceType", deviceType, "share", String.valueOf(share)));
        if (result.mError != 0) {
            return AsyncResult.create(result.mError);
        }
        return AsyncResult.create(0, toList(result.mData.optJSONArray("deviceNames")));
    }

    /** Reports images of a share album for a reason; the ids of the images that the server took. */
    public static AsyncResult<List<String>> tipOffImages(String albumId, String reason, List<String> imageIds) {
        AsyncResult<JSONObject> result = request(true, HostManager.AlbumShareOperation.getTipOff(),
                params("sharedAlbumId", serverIdOf(albumId), "reason", reason, "imageIds", TextUtils.join(",", imageIds)));
        if (result.mError != 0) {
            return AsyncResult.create(result.mError);
        }
        JSONArray ids = result.mData.optJSONArray("imageIds");
        return AsyncResult.create(0, ids == null ? new ArrayList<>(imageIds) : toList(ids));
    }

    /**
     * Makes a local album a share album on the server; its server id, which the album's row keeps from then on (the
     * share pages and HomeInfoUtils.setAlbumToBeShared find the album by it).
     */
    public static AsyncResult<String> tryToCreateCloudAlbum(String localId) {
        AsyncResult<JSONObject> result = request(true, HostManager.AlbumShareOperation.getCreateShareAlbum(),
                params("localId", localId));
        if (result.mError != 0) {
            return AsyncResult.create(result.mError);
        }
        String serverId = result.mData.optString("albumId", null);
        if (TextUtils.isEmpty(serverId)) {
            return AsyncResult.create(-2);
        }
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        GalleryApp.sGetAndroidContext().getContentResolver().update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{localId});
        return AsyncResult.create(0, serverId);
    }
}
