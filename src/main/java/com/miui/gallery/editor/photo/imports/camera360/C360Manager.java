/*
 * Holds one process-wide setup for the photo-editing SDK. initialize uses a stored resource
 * version to decide whether effects must be installed, replaced or left alone, and every path ends
 * by posting a finish step to the main thread. That step marks the manager initialized, notifies
 * the waiting listeners, then drops the list. The class also creates editor views and renderers
 * and exposes fixed filter and adjust catalogues.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.AdjustData;
import com.miui.gallery.editor.photo.core.FilterData;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.edit.sdk.core.IPGInstallCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

/**
 * Manage SDK initialization and configuration.
 */
public class C360Manager {
    private static final String TAG = "C360Manager";

    private static final String PREFERENCE_NAME = "photo_editor";
    private static final String PREFERENCE_KEY_CAMERA_360_SDK_VERSION = "camera_360_sdk_version";

    /**
     * The resource version the current code expects; a stored value that differs triggers an
     * uninstall and a fresh install.
     */
    private static final int SDK_RESOURCE_VERSION = 1;

    /**
     * -1 means nothing is installed, and 0 means effects are present but no version is recorded. 0
     * never equals SDK_RESOURCE_VERSION, so such effects are replaced.
     */
    private static final int SDK_VERSION_INVALID = -1;
    private static final int SDK_VERSION_UNKNOWN = 0;

    /**
     * The single shared instance; the private constructor blocks any other.
     */
    public static final C360Manager INSTANCE = new C360Manager();

    private Context mContext;
    private boolean mInitialized = false;
    private ArrayList<InitializeListener> mInitializeListeners = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private C360Manager() {
    }

    /**
     * Call once with the application before relying on isInitialized. The application context is
     * kept for the preference writes made later by the install callbacks.
     */
    public void initialize(Application application) {
        mContext = application;

        PGEditCoreAPI.init(mContext);

        // Check whether effects are installed successfully
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        int version = preferences.getInt(PREFERENCE_KEY_CAMERA_360_SDK_VERSION,
                SDK_VERSION_INVALID);
        if (version == SDK_VERSION_INVALID && PGEditCoreAPI.isEffectInstalled()) {
            // Installed but no version recorded: regard it as unknown version and continue with next step.
            version = SDK_VERSION_UNKNOWN;
        }
        // There are three outcomes. -1 installs; any other mismatch, such as 0, uninstalls and
        // then reinstalls through mUpgradeCallback; 1 goes straight to the finish step, which is
        // posted so listeners are still notified asynchronously.
        if (version == SDK_VERSION_INVALID) {
            Log.d(TAG, "not installed, continue");
            PGEditCoreAPI.installEffects(mInstallCallback);
        } else if (version != SDK_RESOURCE_VERSION) {
            Log.d(TAG, "find outdated resource: %d, current: %d", version, SDK_RESOURCE_VERSION);
            PGEditCoreAPI.uninstallEffects(mUpgradeCallback);
        } else {
            Log.d(TAG, "resource is up to date, skip");
            mHandler.post(mInstallFinish);
        }
    }

    /**
     * Each factory call builds a new object for the given context; nothing is cached here.
     */
    public View createEditorView(Context context) {
        return new PGGLSurfaceView(context);
    }

    public Camera360Renderer createRenderer(Context context) {
        return new Camera360Renderer(context);
    }

    public AutoRenderer createAutoRenderer(Context context) {
        return new AutoRenderer(context);
    }

    public List<FilterData> getSupportedFilters() {
        // The same fixed list is returned every time. Arrays.asList lists have a fixed size, so
        // callers cannot add or remove entries.
        return SUPPORTED_FILTERS;
    }

    public List<AdjustData> getSupportedAdjusts() {
        return SUPPORTED_ADJUSTS;
    }

    /**
     * Becomes true only in mInstallFinish, whichever path initialize took, including after a
     * failed install.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Listeners are called once on the main thread when setup finishes, and are then forgotten.
     */
    public void addInitializeListener(InitializeListener listener) {
        mInitializeListeners.add(listener);
    }

    public void removeInitializeListener(InitializeListener listener) {
        // The list is set to null once setup finishes, so a removal after that does nothing.
        if (mInitializeListeners != null) {
            mInitializeListeners.remove(listener);
        }
    }

    private IPGInstallCallback mInstallCallback = new IPGInstallCallback() {
        @Override
        public void onInstallStart() {
            Log.d(TAG, "install start");
        }

        @Override
        public void onInstallFinish(int code) {
            Log.d(TAG, "install finish, code: %d", code);

            // Only code 200 marks the effects installed and records the current version; after a
            // failure -1 (nothing installed) is stored, so the next launch installs again.
            PGEditCoreAPI.setEffectInstalled(code == 200);
            SharedPreferences preferences = mContext.getSharedPreferences(
                    PREFERENCE_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(PREFERENCE_KEY_CAMERA_360_SDK_VERSION,
                    code == 200 ? SDK_RESOURCE_VERSION : SDK_VERSION_INVALID).apply();

            // Posted whatever the code, so a failed install still finishes initialization.
            mHandler.post(mInstallFinish);
        }
    };

    private IPGInstallCallback mUpgradeCallback = new IPGInstallCallback() {
        @Override
        public void onInstallStart() {
            Log.d(TAG, "uninstall outdated resources");
        }

        @Override
        public void onInstallFinish(int code) {
            Log.d(TAG, "uninstall finish, code: %d", code);

            // Effects are marked absent and the stored version is reset to -1 while the fresh
            // install runs; mInstallCallback then writes the final version.
            PGEditCoreAPI.setEffectInstalled(false);
            PGEditCoreAPI.installEffects(mInstallCallback);

            SharedPreferences preferences = mContext.getSharedPreferences(
                    PREFERENCE_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(PREFERENCE_KEY_CAMERA_360_SDK_VERSION, SDK_VERSION_INVALID)
                    .apply();
        }
    };

    private Runnable mInstallFinish = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "initialize finish");

            // Set before the listeners run, so a listener that checks isInitialized sees true.
            mInitialized = true;

            ArrayList<InitializeListener> listeners;
            // Iterates a copy, so a listener can call removeInitializeListener during
            // onInitialized without disturbing the loop.
            listeners = (ArrayList<InitializeListener>) mInitializeListeners.clone();
            for (InitializeListener listener : listeners) {
                listener.onInitialized();
            }
            mInitializeListeners.clear();
            mInitializeListeners = null;
        }
    };

    /**
     * Callback for the end of setup, invoked on the main looper.
     */
    public interface InitializeListener {
        void onInitialized();
    }

    // Filters

    private static final List<FilterData> SUPPORTED_FILTERS = Arrays.<FilterData>asList(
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

    // Adjusts

    private static final List<AdjustData> SUPPORTED_ADJUSTS = Arrays.<AdjustData>asList(
            new AdjustAdapter((short) 0, R.drawable.auto_adjust, R.string.adjust_auto,
                    new Camera360Filter((short) 0, 0, "C360_Enhance_Auto")),
            new Camera360Adjust((short) 4, R.drawable.sharpen, R.string.adjust_sharpen, "Advance_All_AdvanceFastSharpen"),
            new Camera360Adjust((short) 7, R.drawable.brightness, R.string.adjust_brightness, "Advance_All_AdvanceBase_Exposure"),
            new Camera360Adjust((short) 8, R.drawable.contrast, R.string.adjust_contrast, "Advance_All_AdvanceBase_Contrast"),
            new Camera360Adjust((short) 10, R.drawable.saturation, R.string.adjust_saturation, "Advance_All_AdvanceBase_Saturation"),
            new Camera360Adjust((short) 12, R.drawable.vignette, R.string.adjust_vignette, "Advance_All_AdvanceVignette_vignetteStrong")
    );
}
