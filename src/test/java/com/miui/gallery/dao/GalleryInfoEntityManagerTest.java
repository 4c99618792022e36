package com.miui.gallery.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gallery info database's upgrade removes the pinned id and bank cards only where the card
 * licence album is on; on a device where the AI provider does not answer, the check keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryInfoEntityManagerTest {

    @Before
    public void setUp() {
        GalleryInfoEntityManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetGalleryInfo();
    }

    @Test
    public void upgradeKeepsPinnedCardsWhileTheCardLicenceCheckFails() {
        SupportSQLiteDatabase db = GalleryInfoEntityManager.getInstance().getDatabase();
        ContentValues idCard = new ContentValues();
        idCard.put("name", "id_card");
        db.insert("pinned_collections", 0, idCard);

        GalleryInfoEntityManager.getInstance().onDatabaseUpgrade(db, 100, 101);

        try (Cursor cursor = db.query("SELECT COUNT(*) FROM pinned_collections WHERE name = ?", new Object[]{"id_card"})) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
        assertFalse(GalleryPreferences.CardLicense.getDeleteBankCardAndIdCardState());
    }
}
