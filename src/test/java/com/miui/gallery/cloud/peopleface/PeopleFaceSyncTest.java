/*
 * Checks people and face syncing against the loopback server, mixing full syncs through
 * CloudSyncTestSupport with direct calls to single operations. Most tests first add a person on
 * the server, sign in and sync, so the person exists as a face cluster row. person() reads that
 * row back by serverClusterId and wraps it in a RequestFaceItem that the operations take. Each
 * operation runs with the account's extended token and its result is compared to a
 * CheckResult.GallerySyncResult value. The server's people store and the local row are then both
 * checked.
 */
package com.miui.gallery.cloud.peopleface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.CheckResult;
import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.cloud.peopleface.bean.PeopleFace;
import com.miui.gallery.cloud.peopleface.syncoperation.DeleteFaceOperation;
import com.miui.gallery.cloud.peopleface.syncoperation.IgnorePeopleOperation;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.provider.GalleryContract;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * People against the loopback cloud server: a person kept on the server comes down into the face rows on a sync,
 * a group made here goes up;
 * the older people operations ignore it and delete it there, and the rows take the server's answer; the people
 * switch goes up and the server's progress reads ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleFaceSyncTest {
    /**
     * The account name is the key for every server-side people and face-status lookup.
     */
    private static final String ACCOUNT = CloudSyncTestSupport.ACCOUNT.name;
    private final Context mContext = RuntimeEnvironment.getApplication();
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudSyncTestSupport.startServer(mContext);
    }

    @After
    public void tearDown() throws Exception {
        CloudSyncTestSupport.stopServer(mServer);
    }

    /**
     * Returns null when no cluster row has that server id, which is how the tests confirm that a
     * delete removed the row.
     */
    private RequestFaceItem person(String serverId) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                null, "serverClusterId = ?", new String[]{serverId}, null)) {
            return cursor != null && cursor.moveToFirst() ? new RequestFaceItem(0, new PeopleFace(cursor)) : null;
        }
    }

    @Test
    public void aServerPersonComesDownAndIsIgnoredThenDeletedOnTheServer() throws Exception {
        // addPeople returns the server's id for the new person, which later comes down as the
        // row's serverClusterId.
        String id = mServer.addPeople(ACCOUNT, "PEOPLE", "Anna");
        CloudSyncTestSupport.signIn(mContext, true);
        // The sync result is ignored; the test needs only the person's row.
        CloudSyncTestSupport.sync(mContext, new Bundle());
        RequestFaceItem item = person(id);
        assertEquals("Anna", item.face.peopleName);

        GalleryExtendedAuthToken token = CloudUtils.getExtToken(mContext, CloudSyncTestSupport.ACCOUNT);
        assertEquals(CheckResult.GallerySyncResult.Ok, new IgnorePeopleOperation(mContext)
                .execute(CloudSyncTestSupport.ACCOUNT, token, null, item));
        JSONObject record = mServer.people(ACCOUNT).get(0);
        assertTrue(record.getBoolean("ignored"));
        // The ignore marks the server record and rewrites the row's serverTag to "2" from the
        // server's answer.
        assertEquals("2", person(id).face.serverTag);

        // The row is read again so the delete works from the row as the ignore left it.
        assertEquals(CheckResult.GallerySyncResult.Ok, new DeleteFaceOperation(mContext)
                .execute(CloudSyncTestSupport.ACCOUNT, token, null, person(id)));
        assertEquals("deleted", mServer.people(ACCOUNT).get(0).getString("status"));
        assertEquals(null, person(id));
    }

    @Test
    public void aFaceOfAPhotoDeletedHereDoesNotComeDownIntoThePerson() throws Exception {
        String id = mServer.addPeople(ACCOUNT, "PEOPLE", "Anna");
        CloudSyncTestSupport.signIn(mContext, true);
        CloudSyncTestSupport.sync(mContext, new Bundle());
        // A cloud photo row with serverId 9001 and status deleted stands for a photo removed on
        // this device.
        ContentValues photo = new ContentValues();
        photo.put("serverId", "9001");
        photo.put("serverStatus", "deleted");
        mContext.getContentResolver().insert(GalleryContract.Cloud.CLOUD_URI, photo);

        // The parser is called directly with a record that links media 9001 to the person.
        new SyncPeopleImagesFromServer(mContext, CloudSyncTestSupport.ACCOUNT, null)
                .parsePeopleImageRecord(new JSONObject().put("mediaId", "9001").put("parentId", id));

        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.FaceInfo.FACE_INFO_URI, null,
                "serverId = ?", new String[]{"9001"}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void aGroupMadeHereIsCreatedOnTheServer() throws Exception {
        String person = mServer.addPeople(ACCOUNT, "PEOPLE", "Anna");
        ContentValues group = new ContentValues();
        group.put("groupName", "Family");
        group.put("localId", "g1");
        group.put("localFlag", 1);
        // The group's member list refers to the server person by its serverId, next to a local id.
        group.put("peopleIdJson", "{\"count\":1,\"member\":[{\"localId\":\"c1\",\"serverId\":\"" + person + "\"}]}");
        mContext.getContentResolver().insert(GalleryContract.GroupInfo.GROUPS_URI, group);
        CloudSyncTestSupport.signIn(mContext, true);
        CloudSyncTestSupport.sync(mContext, new Bundle());

        // The loop keeps the last PEOPLE_GROUP record; if there is none, created stays null and
        // the test fails at the next line.
        JSONObject created = null;
        for (JSONObject record : mServer.people(ACCOUNT)) {
            created = "PEOPLE_GROUP".equals(record.optString("type")) ? record : created;
        }
        assertEquals("Family", created.getString("albumName"));
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.GroupInfo.GROUPS_URI,
                new String[]{"serverId", "localFlag"}, "localId = ?", new String[]{"g1"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(created.getString("id"), cursor.getString(0));
            // After the sync the row holds the server's id and its localFlag has moved from 1 to
            // 2.
            assertEquals(2, cursor.getInt(1));
        }
    }

    @Test
    public void theFaceSwitchGoesUpAndTheServerSaysReady() throws Exception {
        CloudSyncTestSupport.signIn(mContext, true);
        FaceStatusHelper.sInstance.setFaceStatus(true);
        // The main looper is drained afterwards so work posted by the status sync finishes before
        // the status is read.
        FaceStatusHelper.sInstance.syncFaceStatusAndWait();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("enable", mServer.faceStatus(ACCOUNT));
        // The server stores the switch as enable, the helper reports ready, and no face feature
        // stays pending.
        assertEquals(FaceStatusHelper.FACE_STATUS_READY, FaceStatusHelper.sInstance.getCloudFaceStatus());
        assertFalse(FaceStatusHelper.sInstance.getFaceFeaturePending());
    }

    @Test
    public void aPersonTheServerDoesNotHoldStaysAndCountsTheFailure() throws Exception {
        String id = mServer.addPeople(ACCOUNT, "PEOPLE", "Anna");
        CloudSyncTestSupport.signIn(mContext, true);
        CloudSyncTestSupport.sync(mContext, new Bundle());
        RequestFaceItem item = person(id);
        // Only the in-memory item gets the unknown id; the row keeps its real one.
        item.face.serverId = "404";

        assertEquals(CheckResult.GallerySyncResult.NotRetryError, new DeleteFaceOperation(mContext)
                .execute(CloudSyncTestSupport.ACCOUNT, CloudUtils.getExtToken(mContext, CloudSyncTestSupport.ACCOUNT),
                        null, item));
        // The failure adds to the item's retry count, and the person's row is not removed.
        assertTrue(item.otherRetryTimes > 0);
        assertFalse(person(id) == null);
    }
}
