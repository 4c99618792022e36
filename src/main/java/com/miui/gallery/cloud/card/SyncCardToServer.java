package com.miui.gallery.cloud.card;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.card.Card;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.util.SyncLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push of the story cards (written from its caller, PushCardAdapter) for the signed-in account: a card that
 * has not reached the server yet (no serverId) is created there and keeps the id that the server gives; a card
 * removed here that the server holds (marked localDeleted by CardManager.delete) is deleted there, then its row
 * goes. Signed out, or when the sync conditions stop it, nothing is sent.
 */
public class SyncCardToServer {
    private static final String TAG = "SyncCardToServer";
    private static final int PRIORITY = 0;

    public void sync() {
        Context context = GalleryApp.sGetAndroidContext();
        Account account = CloudUtils.getXiaomiAccount();
        GalleryExtendedAuthToken token = account == null ? null : CloudUtils.getExtToken(context, account);
        if (token == null) {
            SyncLogger.w(TAG, "no account or token, nothing is sent");
            return;
        }
        GalleryEntityManager db = GalleryEntityManager.getInstance();
        List<Card> created = db.query(Card.class, Card.SERVER_ID + " IS NULL AND " + Card.LOCAL_DELETED + " = 0", null);
        List<Card> deleted = db.query(Card.class, Card.SERVER_ID + " IS NOT NULL AND " + Card.LOCAL_DELETED + " = 1",
                null);
        try {
            for (Card card : created == null ? new ArrayList<Card>() : created) {
                JSONObject response = request(HostManager.StoryCard.getCreateUrl(), card, account, token);
                if (response == null) {
                    return;
                }
                card.setServerId(response.getJSONObject("data").getJSONObject("record").getString("id"));
                db.update(card);
            }
            for (Card card : deleted == null ? new ArrayList<Card>() : deleted) {
                if (request(HostManager.StoryCard.getDeleteUrl(card.getServerId()), null, account, token) == null) {
                    return;
                }
                db.delete(card);
            }
        } catch (Exception e) {
            SyncLogger.e(TAG, "card push failed", e);
        }
    }

    /** The server's answer when it took the request; null when the conditions or an error stop the push. */
    private static JSONObject request(String url, Card card, Account account, GalleryExtendedAuthToken token)
            throws Exception {
        if (SyncConditionManager.check(PRIORITY) != SyncConditionManager.RESULT_OK) {
            SyncLogger.w(TAG, "sync conditions stop the push");
            return null;
        }
        List<NameValuePair> params = new ArrayList<>();
        if (card != null) {
            params.add(new BasicNameValuePair("content", new JSONObject()
                    .put(Card.TITLE, card.getTitle()).put(Card.DESCRIPTION, card.getDescription())
                    .put(Card.SCENARIO_ID, card.getScenarioId()).put(Card.RECORD_START_TIME, card.getRecordStartTime())
                    .put(Card.CREATE_TIME, card.getCreateTime()).put(Card.UPDATE_TIME, card.getUpdateTime())
                    .put(Card.SELECTED_MEDIA_SHA1S, sha1s(card.getSelectedMediaSha1s()))
                    .put(Card.ALL_MEDIA_SHA1S, sha1s(card.getAllMediaSha1s())).toString()));
        }
        JSONObject response = CloudUtils.postToXiaomi(url, params, null, account, token, 0, false);
        GallerySyncCode code = CheckResult.checkXMResultCode(response, null, null).code;
        SyncLogger.d(TAG, "%s: %s", url, code);
        return code == GallerySyncCode.OK ? response : null;
    }

    private static JSONArray sha1s(List<String> sha1s) {
        return sha1s == null ? null : new JSONArray(sha1s);
    }
}
