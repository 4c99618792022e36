/*
 * One PEOPLE row and two FACE rows that point at it by groupId are written straight into the
 * peopleFace table. mergeCloudPeopleToLocal then runs, and the local people and faces are counted
 * through the entity manager. Both the database and the entity manager are reset before and after,
 * so counts start from zero.
 */
package com.miui.gallery.assistant.process;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Merging the cloud's people into the local ones: a named person with no local match becomes a local person with its faces. */
@RunWith(RobolectricTestRunner.class)
public class MergeCloudPeopleTaskTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Writes one raw peopleFace row with fixed face scales; person rows set a name and no group,
     * and face rows set their person's server id as groupId and no name.
     */
    private static void peopleFace(String serverId, String type, String groupId, String name) {
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("type", type);
        values.put("groupId", groupId);
        values.put("peopleName", name);
        values.put("faceXScale", 0.1);
        values.put("faceYScale", 0.2);
        values.put("faceWScale", 0.3);
        values.put("faceHScale", 0.4);
        GalleryDBHelper.getInstance().getWritableDatabase().insert("peopleFace", SQLiteDatabase.CONFLICT_NONE, values);
    }

    @Test
    public void aNamedCloudPersonWithoutALocalMatchIsAddedWithItsFaces() {
        // Person server id "100" is the groupId both face rows below carry.
        peopleFace("100", "PEOPLE", null, "Ann");
        peopleFace("11", "FACE", "100", null);
        peopleFace("12", "FACE", "100", null);

        new MergeCloudPeopleTask(15).mergeCloudPeopleToLocal();

        // The new local person must take the cloud server id 100 as its clusterId, and both cloud
        // faces, 11 and 12, must land with groupId 100.
        assertEquals(1, GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = 100", null).size());
        assertEquals(2, GalleryEntityManager.getInstance().query(FaceInfo.class, "groupId = 100", null).size());
    }
}
