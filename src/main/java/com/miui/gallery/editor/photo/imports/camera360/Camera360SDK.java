/*
 * Supplies the photo editor with effects from the PGEditCoreAPI library. install() prepares the
 * effect resources and reports 0 for success or 1 for failure through notifyInstallResult.
 * isInstalled() reflects that outcome, and the fixed filter and adjustment tables describe what
 * the editor may offer. createView returns a PGGLSurfaceView for display, and createRenderer
 * returns a new Camera360Renderer on each call; the lifecycle hooks do nothing.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.AdjustData;
import com.miui.gallery.editor.photo.core.FilterData;
import com.miui.gallery.editor.photo.core.SDKProvider;

import java.util.Arrays;
import java.util.List;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.edit.sdk.core.IPGInstallCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class Camera360SDK extends SDKProvider {
    /**
     * Shared filter table in which each entry pairs a short id and a label string resource with an
     * effect key; the first entry is a DummyFilter for the unfiltered original. Arrays.asList
     * gives a fixed-size list, so callers cannot add or remove entries.
     */
    private static final List<FilterData> SUPPORTED_FILTERS = Arrays.asList(
            new DummyFilter((short) 0, R.string.filter_original),
            new Camera360Filter((short) 6, R.string.filter_japan_style_cool, "C360_LightColor_ColorBlue"),
            new Camera360Filter((short) 12, R.string.filter_sweet, "C360_Skin_Other_Doki"),
            new Camera360Filter((short) 9, R.string.filter_vine, "C360_Skin_Other_Luna"),
            new Camera360Filter((short) 10, R.string.filter_skin_aki, "C360_Skin_Other_Aki"),
            new Camera360Filter((short) 11, R.string.filter_food, "C360_Yammy_Y1"),
            new Camera360Filter((short) 4, R.string.filter_vista_retro, "C360_FilmFlex_002"),
            new Camera360Filter((short) 3, R.string.filter_profoto_cloud, "C360_FilmFlex_006"),
            new Camera360Filter((short) 8, R.string.filter_loft_twilight, "C360_Loft_001"),
            new Camera360Filter((short) 1, R.string.filter_velvia_film, "C360_FilmFlex_005")
    );

    /**
     * In the auto entry, AdjustAdapter carries the icon and label while the wrapped filter gets 0
     * as its label resource; each other entry names its effect key directly.
     */
    private static final List<AdjustData> SUPPORTED_ADJUSTS = Arrays.asList(
            new AdjustAdapter((short) 0, R.drawable.auto_adjust, R.string.adjust_auto,
                    new Camera360Filter((short) 0, 0, "C360_Enhance_Auto")),
            new Camera360Adjust((short) 4, R.drawable.sharpen, R.string.adjust_sharpen, "Advance_All_AdvanceFastSharpen"),
            new Camera360Adjust((short) 7, R.drawable.brightness, R.string.adjust_brightness, "Advance_All_AdvanceBase_Exposure"),
            new Camera360Adjust((short) 8, R.drawable.contrast, R.string.adjust_contrast, "Advance_All_AdvanceBase_Contrast"),
            new Camera360Adjust((short) 10, R.drawable.saturation, R.string.adjust_saturation, "Advance_All_AdvanceBase_Saturation"),
            new Camera360Adjust((short) 12, R.drawable.vignette, R.string.adjust_vignette, "Advance_All_AdvanceVignette_vignetteStrong")
    );

    /**
     * Set to true only on success, either from the already-installed check or from the install
     * callback, and read by isInstalled().
     */
    private boolean mInstalled;

    public Camera360SDK(Context context) {
        super(context);
    }

    @Override
    public void install() {
        // The library is initialized with the application context rather than the provider's own,
        // and before any effect query or install.
        PGEditCoreAPI.init(getContext().getApplicationContext());
        if (PGEditCoreAPI.isEffectInstalled()) {
            mInstalled = true;
            // Resources that are already present report success at once, with no install callback.
            notifyInstallResult(0);
        } else {
            PGEditCoreAPI.installEffects(new IPGInstallCallback() {
                @Override
                public void onInstallStart() {
                    // do nothing
                }

                @Override
                public void onInstallFinish(int i) {
                    // Only code 200 counts as success: it sets mInstalled, records the installed
                    // flag in the library and reports 0. Any other code reports 1 and leaves
                    // mInstalled false.
                    if (i == 200) {
                        mInstalled = true;
                        PGEditCoreAPI.setEffectInstalled(true);
                        notifyInstallResult(0);
                    } else {
                        notifyInstallResult(1);
                    }
                }
            });
        }
    }

    @Override
    public boolean isInstalled() {
        return mInstalled;
    }

    public View createView() {
        // A new view is made on each call, built on the provider's context and not the application
        // context.
        return new PGGLSurfaceView(getContext());
    }

    public Camera360Renderer createRenderer() {
        // Each renderer creates its own PGEditCoreAPI.
        return new Camera360Renderer(getContext());
    }

    public void onResume() {
        // do nothing
    }

    public void onPause() {
        // do nothing
    }

    public void onDestroy() {
        // do nothing
    }

    /**
     * Returns the shared static list itself: the same object on every call and for every instance.
     */
    public List<FilterData> getFilterData() {
        return SUPPORTED_FILTERS;
    }

    public List<AdjustData> getAdjustData() {
        return SUPPORTED_ADJUSTS;
    }
}
