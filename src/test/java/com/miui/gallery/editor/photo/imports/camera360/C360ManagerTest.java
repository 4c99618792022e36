/*
 * Exercises the C360Manager singleton. Every supported adjust gets a control holder that gives
 * back its default, and that value builds an effect. Every filter's default passes verify and
 * builds an effect. A failed install leaves neither the installed flag nor a recorded SDK version.
 * The install test swaps the manager's private flag and listener list by reflection and restores
 * them in finally, because INSTANCE lives for the whole process.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.editor.photo.core.AdjustData;
import com.miui.gallery.editor.photo.core.ConfigureHolder;
import com.miui.gallery.editor.photo.core.FilterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

@RunWith(RobolectricTestRunner.class)
public class C360ManagerTest {

    @Test
    public void adjustEntriesTakeTheValueOfTheirBarAndRefuseOthers() {
        Context context = RuntimeEnvironment.getApplication();
        List<AdjustData> adjusts = C360Manager.INSTANCE.getSupportedAdjusts();
        // An empty list would let the loop pass without checking anything.
        assertFalse(adjusts.isEmpty());
        for (AdjustData adjust : adjusts) {
            // inflate gives the adjust's control holder; setting the default and reading it back
            // must give a value that verify accepts and that is within 0.02 of the default.
            ConfigureHolder holder = adjust.getParam().inflate(context);
            assertNotNull(holder);
            holder.setValue(adjust.getParam().getDefault());
            Object value = holder.getValue();
            assertTrue(adjust.getParam().verify(value));
            assertEquals((Float) adjust.getParam().getDefault(), (Float) value, 0.02f);
            // The value the holder gave back must build an effect, while the String "50" must be
            // refused with IllegalArgumentException.
            PGAbsEffect effect = ((Camera360Renderer.Renderable) adjust).instantiate(value);
            assertNotNull(effect);
            try {
                ((Camera360Renderer.Renderable) adjust).instantiate("50");
                fail();
            } catch (IllegalArgumentException expected) {
                // a value that is not the parameter's type is refused
            }
        }
    }

    @Test
    public void filtersGiveAnEffectForTheirDefault() {
        List<FilterData> filters = C360Manager.INSTANCE.getSupportedFilters();
        // As with the adjusts, an empty list would make the loop check nothing.
        assertFalse(filters.isEmpty());
        for (FilterData filter : filters) {
            Object value = filter.getParam().getDefault();
            assertTrue(filter.getParam().verify(value));
            ((Camera360Renderer.Renderable) filter).instantiate(value);
        }
    }

    @Test
    public void aFailedInstallIsNeitherFlaggedInstalledNorRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file stands where the effect packages are copied out to, so the install fails.
        assertTrue(new File(app.getFilesDir(), "install_file").createNewFile());
        // The current flag and listeners are saved, then replaced with false and an empty list so
        // that initialize runs its install again.
        boolean initialized = C360Manager.INSTANCE.isInitialized();
        Object listeners = ReflectionHelpers.getField(C360Manager.INSTANCE, "mInitializeListeners");
        ReflectionHelpers.setField(C360Manager.INSTANCE, "mInitialized", false);
        ReflectionHelpers.setField(C360Manager.INSTANCE, "mInitializeListeners", new ArrayList<>());
        try {
            C360Manager.INSTANCE.initialize(app);
            // The wait ends on isInitialized even though the install fails, as the checks that
            // follow show.
            ViewTestSupport.idleUntil(C360Manager.INSTANCE::isInitialized);
            // The SDK's database is closed once the attempt has ended.
            DbManager.getInstance().close();

            assertFalse(PGEditCoreAPI.isEffectInstalled());
            // The default -1 comes back only when no version was stored under this key.
            assertEquals(-1, app.getSharedPreferences("photo_editor", Context.MODE_PRIVATE)
                    .getInt("camera_360_sdk_version", -1));
        } finally {
            // The editor's once-a-process install finds the manager as this test found it.
            ReflectionHelpers.setField(C360Manager.INSTANCE, "mInitialized", initialized);
            ReflectionHelpers.setField(C360Manager.INSTANCE, "mInitializeListeners", listeners);
        }
    }
}
