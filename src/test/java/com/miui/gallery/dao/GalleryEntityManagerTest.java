/*
 * Runs a GalleryPersistEventEntity through insert, query, update, find and delete on
 * GalleryEntityManager. Nothing resets the table, so a tag built from System.nanoTime keeps this
 * test's rows apart from any others.
 */
package com.miui.gallery.dao;

import com.miui.gallery.bus.event.dao.GalleryPersistEventEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryEntityManagerTest {

    private static GalleryPersistEventEntity event(String ids, int module) {
        GalleryPersistEventEntity e = new GalleryPersistEventEntity();
        e.mItemIdListStr = ids;
        e.mModule = module;
        return e;
    }

    @Test
    public void entitiesRoundTripThroughTheirTable() {
        GalleryEntityManager manager = GalleryEntityManager.getInstance();
        String tag = "round-trip-" + System.nanoTime();
        GalleryPersistEventEntity first = event(tag, 3);
        // insert returns a positive id and also sets it as the entity's row id.
        long id = manager.insert(first);
        assertTrue(id > 0);
        assertEquals(id, first.getRowId());
        // A second row with the same tag but module 4, so the query on module "3" must pick out
        // only the first.
        manager.insert(event(tag, 4));

        List<GalleryPersistEventEntity> found = manager.query(GalleryPersistEventEntity.class,
                "itemIdList = ? AND itemModule = ?", new String[]{tag, "3"});
        assertEquals(1, found.size());
        assertEquals(3, found.get(0).mModule);
        assertEquals(id, found.get(0).getRowId());

        found.get(0).mItemIdListStr = tag + "-changed";
        // update returns the number of changed rows, 1, and find by id sees the new list string.
        assertEquals(1, manager.update(found.get(0)));
        assertEquals(tag + "-changed", manager.find(GalleryPersistEventEntity.class, id).mItemIdListStr);

        // After the delete, find returns null, and the module-4 row is the only one left under the
        // original tag.
        assertTrue(manager.delete(found.get(0)));
        assertNull(manager.find(GalleryPersistEventEntity.class, id));
        assertEquals(1, manager.query(GalleryPersistEventEntity.class, "itemIdList = ?", new String[]{tag}).size());
    }
}
