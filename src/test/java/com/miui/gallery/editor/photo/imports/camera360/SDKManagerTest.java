package com.miui.gallery.editor.photo.imports.camera360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.reader.EftPkgQuery;
import us.renbenix.edit.sdk.core.resource.db.table.PkgTableWriter;
import us.renbenix.edit.sdk.core.resource.parser.EftPkgParser;

/**
 * The photo editor's effect install at start (SDKManager through PGEditCoreAPI's install and uninstall
 * tasks): effects installed by an older resource set are removed and the current set is installed (the
 * app's effect packages, assets/effects/*.zip, are not in the first commit, so the set is empty); the
 * version is recorded and the listeners are told on the main thread, also one added afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    @After
    public void closeDb() {
        DbManager.getInstance().close();
        ReflectionHelpers.setStaticField(SDKManager.class, "sManager", null);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void outdatedEffectsAreReplacedAndListenersToldOnce() {
        Application app = RuntimeEnvironment.getApplication();
        PGEditCoreAPI.init(app);
        new PkgTableWriter(app).insert((List<PGEftPkg>) new EftPkgParser().parse("{\"types\":[{\"type\":\"Filter\","
                + "\"packs\":[{\"eft_pkg_key\":\"Old_Pack\",\"type\":\"Filter\",\"ver_int\":1,\"eft_list\":[]}]}]}"));
        // Installed by a version that recorded no resource version.
        PGEditCoreAPI.setEffectInstalled(true);

        AtomicInteger done = new AtomicInteger();
        SDKManager manager = initializeAndWait(app, done);

        assertEquals(1, done.get());
        assertTrue(manager.isInitialized());
        assertTrue(PGEditCoreAPI.isEffectInstalled());
        assertEquals(1, app.getSharedPreferences("photo_editor", Context.MODE_PRIVATE)
                .getInt("camera_360_sdk_version", -1));
        ContentValues old = new ContentValues();
        old.put("eft_pkg_key", "Old_Pack");
        assertTrue(new EftPkgQuery(app).queryList(old).isEmpty());

        // A listener added after the install is told too; the first one is not told again.
        AtomicInteger late = new AtomicInteger();
        manager.addInitializeListener(late::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, late.get());
        assertEquals(1, done.get());
    }

    @Test
    public void aFailedInstallIsNeitherFlaggedInstalledNorRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file stands where the effect packages are copied out to, so the install fails.
        assertTrue(new File(app.getFilesDir(), "install_file").createNewFile());

        AtomicInteger done = new AtomicInteger();
        SDKManager manager = initializeAndWait(app, done);

        assertEquals(1, done.get());
        assertFalse(PGEditCoreAPI.isEffectInstalled());
        assertEquals(-1, app.getSharedPreferences("photo_editor", Context.MODE_PRIVATE)
                .getInt("camera_360_sdk_version", -1));
    }

    /** Starts the install and waits up to 10 s until the listener is told. */
    private static SDKManager initializeAndWait(Application app, AtomicInteger done) {
        SDKManager manager = SDKManager.getInstance();
        manager.addInitializeListener(done::incrementAndGet);
        manager.initialize(app);
        long end = System.currentTimeMillis() + 10_000;
        while (done.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return manager;
    }
}
