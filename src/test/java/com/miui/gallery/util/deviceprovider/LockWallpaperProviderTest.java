/*
 * Registers a fake IThemeService under the theme manager's component, reachable only by the
 * com.miui.service.THEME action, and checks that PhoneLockWallpaperProvider binds to it and
 * forwards a save call to it. initThemeMangerService has to return true, and the main looper is
 * idled so that the connection delivers the binder before callRpcSaveLockWallpaper runs.
 */
package com.miui.gallery.util.deviceprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import miui.content.res.IThemeService;

/**
 * The lock wallpaper provider binds the theme service by the action that the phone variant's
 * intent provider names (reached through ApplicationHelper), then asks it to save the wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class LockWallpaperProviderTest {
    @Test
    public void savesWallpaperThroughThemeServiceBoundByPhoneAction() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> saved = new ArrayList<>();
        // Records each path and reports success, so both the provider's return value and the list
        // show that the call reached the service.
        IThemeService.Stub service = new IThemeService.Stub() {
            @Override
            public boolean saveLockWallpaper(String path) {
                saved.add(path);
                return true;
            }
        };
        // Only an intent with the theme service action reaches this service.
        ComponentName themeService = new ComponentName("com.android.thememanager", "com.android.thememanager.ThemeService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(themeService);
        shadowOf(context.getPackageManager()).addIntentFilterForService(themeService,
                new IntentFilter("com.miui.service.THEME"));
        // Binding an intent with this action and package hands back this stub as the binder.
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.miui.service.THEME").setPackage("com.android.thememanager"), themeService, service);

        PhoneLockWallpaperProvider provider = new PhoneLockWallpaperProvider();
        assertTrue(provider.initThemeMangerService(context));
        shadowOf(Looper.getMainLooper()).idle();

        // The path travels unchanged to the stub, which returns the true seen here.
        assertTrue(provider.callRpcSaveLockWallpaper("/sdcard/wallpaper.jpg"));
        assertEquals(List.of("/sdcard/wallpaper.jpg"), saved);
    }
}
