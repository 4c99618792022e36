/*
 * Defines the gallery_info.db database at schema version 101 as a lazily created singleton with
 * write-ahead logging and six entity tables. On upgrade it runs a cleanup that deletes pinned
 * id_card and bank_card collections that have no local collection id. The cleanup runs only when
 * the card-license feature is enabled and a preference flag is still unset, and it sets that flag
 * afterwards so it is not repeated. Downgrades are only logged.
 */
package com.miui.gallery.dao;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.biz.cardlicense.data.db.CardLicenseMediaAlgoData;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.biz.prefer.data.db.PreferMember;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.search.SearchGuideWord;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.util.CardLicenseUtils;
import com.miui.gallery.util.logger.DefaultLogger;

public class GalleryInfoEntityManager extends EntityManager {
    /**
     * Assigned only by getInstance, so it is null until the first call.
     */
    public static GalleryInfoEntityManager instance;

    public static synchronized GalleryInfoEntityManager getInstance() {
        if (instance == null) {
            instance = new GalleryInfoEntityManager();
            // WAL is enabled right after creation inside the synchronized block, so every caller
            // gets an instance that is already configured.
            instance.setWriteAheadLoggingEnabled(true);
        }
        return instance;
    }

    public GalleryInfoEntityManager() {
        super(GalleryApp.sGetAndroidContext(), "gallery_info.db", 101);
    }

    @Override
    public void onInitTableList() {
        // getTablesCount returns 6, which matches the six tables added here.
        addTable(SearchGuideWord.class);
        addTable(PinnedCollections.class);
        addTable(JourneyCollections.class);
        addTable(JourneyMember.class);
        addTable(CardLicenseMediaAlgoData.class);
        addTable(PreferMember.class);
    }

    @Override
    public void onDatabaseUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        DefaultLogger.w("GalleryInfoEntityManager", "onDatabaseUpgrade from %s to %s", oldVersion, newVersion);
        // Runs on every upgrade whatever the version pair, because the cleanup ignores oldVersion
        // and newVersion and depends on its own preference flag.
        deletePinnedBankAndIdCard(db, oldVersion, newVersion);
    }

    @Override
    public void onDatabaseDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        DefaultLogger.w("GalleryInfoEntityManager", "onDatabaseDowngrade from %s to %s", oldVersion, newVersion);
    }

    public final void deletePinnedBankAndIdCard(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        if (!CardLicenseUtils.INSTANCE.cardLicenseEnable()) {
            DefaultLogger.d("GalleryInfoEntityManager", "cardLicenseEnable %s ", false);
            return;
        }
        // Once the flag is set the cleanup has already run, so later upgrades skip it.
        if (GalleryPreferences.CardLicense.getDeleteBankCardAndIdCardState()) {
            return;
        }
        // Only rows with no local collection id are removed. A pinned id_card with
        // local_collection_id NULL is deleted, while one linked to a local collection stays.
        final int idCardsDeleted = db.delete("pinned_collections", "name = ?  AND local_collection_id IS NULL", new String[]{"id_card"});
        final int bankCardsDeleted = db.delete("pinned_collections", "name = ?  AND local_collection_id IS NULL", new String[]{"bank_card"});
        DefaultLogger.w("GalleryInfoEntityManager", "deletePinnedBankAndIdCard %s  %S",idCardsDeleted,bankCardsDeleted);
        // The flag is set only after both deletes return, so if a delete throws, the flag stays
        // unset and the cleanup can run again on a later upgrade.
        GalleryPreferences.CardLicense.setDeleteBankCardAndIdCardState(true);
    }

    @Override
    public int getTablesCount() {
        return 6;
    }
}
