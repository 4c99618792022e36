package com.miui.gallery.assistant.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The dynamic feature modules: without the app store's feature delivery the manager starts the library manager at
 * once and asks for no module; of the modules asked for, only those of the feature map whose files are not on the
 * device are requested, and a feature's files count as there only when all of them are.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicModuleManagerTest {

    @Test
    public void withoutFeatureDeliveryNoModuleIsAskedFor() {
        DynamicModuleManager manager = DynamicModuleManager.getInstance();
        assertFalse(manager.isSupportDynamicFeature());
        assertFalse(manager.startInstallModules(Arrays.asList("dynamicfeature_basefeature_map"), true));
        assertFalse(manager.mHasRegisterListener);
        // The shipped feature map lists no module.
        manager.parseFeatureMapFile();
        assertNull(manager.judegModulesNeedInstall(Arrays.asList("dynamicfeature_basefeature_map")));
    }

    @Test
    public void onlyModulesWhoseFilesAreMissingAreRequested() throws Exception {
        String abi = Build.SUPPORTED_ABIS[0];
        String json = "[{\"featureName\":\"a\",\"libraryId\":1,\"abis\":{\"" + abi + "\":[\"liba.so\"]}},"
                + "{\"featureName\":\"b\",\"libraryId\":2,\"abis\":{\"" + abi + "\":[\"libb.so\",\"libb2.so\"]}}]";
        List<FeatureStrategy> strategies = new GsonBuilder()
                .registerTypeAdapter(FeatureStrategy.class, new FeatureStrategy.Deserializer()).create()
                .fromJson(json, new TypeToken<List<FeatureStrategy>>() {
                }.getType());
        DynamicModuleManager manager = DynamicModuleManager.getInstance();
        manager.mFeatureStraties.clear();
        for (FeatureStrategy strategy : strategies) {
            manager.mFeatureStraties.put(strategy.getFeatureName(), strategy);
        }
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(LibraryUtils.getLibraryDirPath(context), "2");
        assertTrue(dir.mkdirs() && new File(dir, "libb.so").createNewFile());

        // One file of b is missing: b is asked for too.
        assertFalse(manager.checkFeatureSoExist("b"));
        assertEquals(Arrays.asList("a", "b"), manager.judegModulesNeedInstall(Arrays.asList("a", "b", "c")));
        assertTrue(new File(dir, "libb2.so").createNewFile());
        assertTrue(manager.checkFeatureSoExist("b"));
        assertEquals(Arrays.asList("a"), manager.judegModulesNeedInstall(Arrays.asList("a", "b", "c")));
        manager.mFeatureStraties.clear();
    }
}
