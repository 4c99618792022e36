/*
 * Works out which dynamic feature modules the gallery needs, asks the feature-delivery install
 * manager to install the missing ones, and then starts the algorithm library manager and records a
 * tracking event. A call to init checks device support and loads the feature-to-library map from a
 * raw JSON resource into mFeatureStraties. It then filters the caller's module list, or a list
 * built from device capabilities, and passes the result to startInstallModules. Each path that
 * ends, whether it fails, finds nothing to install, or fails to open an install session, goes
 * through startInitLibraryManager. The single instance is shared through getInstance, so its flags
 * and map persist across init calls.
 */
package com.miui.gallery.assistant.library;

import android.app.Activity;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.domain.LibraryStrategyUtils;
import com.miui.gallery.map.utils.MapInitializerImpl;
import com.miui.gallery.net.library.LibraryDownloadManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.video.compress.VideoCompressCheckHelper;
import com.xiaomi.marketsdk.core.tasks.OnFailureListener;
import com.xiaomi.marketsdk.core.tasks.OnSuccessListener;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallManager;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallManagerFactory;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallRequest;
import com.xiaomi.marketsdk.featuredelivery.DynamicInstallStateUpdatedListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicModuleManager {

    /**
     * Starts at 0 and becomes 5 only in startInitLibraryManager after a successful install result.
     */
    public int mCurrentState = STATE_DEFAULT;
    public float mProgress = 0;
    public boolean mManualDownload;
    /**
     * The weak reference does not keep the activity from being garbage collected, so code reading
     * it must handle a null get().
     */
    public WeakReference<Activity> mManualActivityReference;
    public DynamicInstallManager mDynamicInstallManager = null;
    /**
     * Toggled only by the register and unregister methods, so unregistering twice reaches the
     * install manager just once.
     */
    public Boolean mHasRegisterListener = false;

    private static final int STATE_DEFAULT = 0;
    private static final String TAG = "DynamicModuleManager";

    /**
     * Each constant's string is sent as the "reason" field of the tracking event built in
     * startInitLibraryManager.
     */
    public enum inStallFailReason {
        NOT_SUPPORT("notSupport"),
        CHECK_DOWNLOAD_CONDITION_FAIL("check_condition_fail"),
        START_INSTALL_CHECK_FAIL("start_install_check_fail"),
        REQUIRES_USER_CONFIRMATION("requires_user_confirmation"),
        INSTALL_FAIL("install_fail"),
        SUCCESS("success");

        private String mReason;

        inStallFailReason(String reason) {
            this.mReason = reason;
        }

        public String getReason() {
            return mReason;
        }
    };

    //xiaomimarket
   public OnSuccessListener mSuccessListener = new OnSuccessListener<Integer>() {
        @Override
        public void onSuccess(Integer sessionId) {
           DefaultLogger.i(TAG, "startInstall onSuccess sessionId: %d", sessionId);
        }
   };
   public OnFailureListener mFailureListener = new OnFailureListener() {
       @Override
       public void onFailure(Exception e) {
           DefaultLogger.i(TAG, "startInstall onFailure exception: " + e.getMessage());
       }
   };

    /**
     * Empty implementation that init passes to register and startInitLibraryManager passes to
     * unregister.
     */
    public DynamicInstallStateUpdatedListener mSessionStateUpdatedListener = new DynamicInstallStateUpdatedListener() {
    };

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialized, which happens
     * on the first getInstance call, and that initialization is thread-safe.
     */
    public static final class DynamicLibraryManagerHolder {
        public static final DynamicModuleManager INSTANCE = new DynamicModuleManager();
    }

    private DynamicModuleManager() {
        // The manager is built from the application context rather than an activity, so the
        // singleton holds no activity.
        mDynamicInstallManager = DynamicInstallManagerFactory.create(GalleryApp.sGetAndroidContext());
    }

    public static DynamicModuleManager getInstance() {
        return DynamicLibraryManagerHolder.INSTANCE;
    }

    /**
     * The listener flag is set before the support check, so even the NOT_SUPPORT path goes through
     * the unregister in startInitLibraryManager.
     */
    public void init(boolean manual, Activity activity, List<String> needInstallModuleSet) {
        mManualDownload = manual;
        mManualActivityReference = new WeakReference<>(activity);
        registerSessionStateUpdateListener(mSessionStateUpdatedListener);
        if (!isSupportDynamicFeature()) {
            DefaultLogger.i(TAG, "startInstallModules not support dynamic feature delivery");
            startInitLibraryManager(false, inStallFailReason.NOT_SUPPORT.getReason());
            return;
        }

        // Must run before any judging, because judegModulesNeedInstall returns null while the
        // strategy map is empty. Repeated calls re-put the same keys.
        parseFeatureMapFile();

        // Use the given set first
        if (needInstallModuleSet != null) {
            startInstallModules(judegModulesNeedInstall(needInstallModuleSet), manual);
        } else {
            startInstallModules(getModulesNeedInstall(), manual);
        }
    }

    /**
     * Returns true only when the manager exists and reports that feature delivery is supported.
     */
    public boolean isSupportDynamicFeature() {
        if (mDynamicInstallManager == null) {
            return false;
        }
        boolean dynamicFeatureSupported = mDynamicInstallManager.isSupportFeatureDelivery();
        if (!dynamicFeatureSupported) {
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: download condition, then feature support, then the module list. The
     * first failure reports its own reason, and each early exit starts the library manager exactly
     * once.
     */
    public boolean startInstallModules(List<String> moduleNames, boolean manualDownload) {
        DefaultLogger.i(TAG, "startInstallModules: " + moduleNames);
        if (!LibraryDownloadManager.checkCondition(manualDownload)) {
            DefaultLogger.i(TAG, "startInstallModules checkCondition not support");
            startInitLibraryManager(false, inStallFailReason.CHECK_DOWNLOAD_CONDITION_FAIL.getReason());
            return false;
        }
        if (!isSupportDynamicFeature()) {
            DefaultLogger.i(TAG, "startInstallModules not support dynamic feature delivery");
            startInitLibraryManager(false, inStallFailReason.NOT_SUPPORT.getReason());
            return false;
        }

        // A null list from judegModulesNeedInstall also lands here when isValid rejects it.
        if (!BaseMiscUtil.isValid(moduleNames)) {
            DefaultLogger.i(TAG, "startInstallModules no modules needinstall");
            // need check installed modules
            if (BaseMiscUtil.isValid(mDynamicInstallManager.getInstalledModules())) {
                startInitLibraryManager(true, inStallFailReason.SUCCESS.getReason());
                return true;
            } else {
                DefaultLogger.i(TAG, "startInstallModules installedModules is invalid");
                startInitLibraryManager(false, inStallFailReason.INSTALL_FAIL.getReason());
                return false;
            }
        }
        // All modules go into one request. Returning true only means the request was handed off,
        // not that the install finished.
        DynamicInstallRequest.Builder builder = DynamicInstallRequest.newBuilder();
        for (String moduleName : moduleNames) {
            builder.addModule(moduleName);
        }
        DynamicInstallRequest request = builder.build();
        tryInstallModules(request);
        return true;
    }



    /**
     * start init algo
     */
    public final void startInitLibraryManager(boolean isInstallSuccess, String failReason) {
        DefaultLogger.i(TAG, "startInitLibraryManager, installSuccess " + isInstallSuccess + " failReason: " + failReason);
        DefaultLogger.debugPrintStackMsg(TAG);
        if (isInstallSuccess) {
            mCurrentState = 5;
            setDynamicFeatureInstallStatus(true);
        }
        // Unregistering here, after the result is known, pairs with the register call in init.
        unRegisterSessionStateUpdateListener(mSessionStateUpdatedListener);

        LibraryManagerWrapper.getInstance().init(GalleryApp.sGetAndroidContext());

        HashMap<String, Object> params = new HashMap<>();
        params.put("tip", "403.89.0.1.24597");
        // Every event carries status, device model, app version and the reason string from the
        // enum.
        params.put("status", isInstallSuccess ? "INSTALL_FEATURE_SUCCESS" : "INSTALL_FEATURE_FAIL");
        params.put("build_model", Build.MODEL);
        params.put("version", MiscUtil.getAppVersionCode());
        params.put("reason", failReason);
        TrackController.trackStats(params);
    }


    public void registerSessionStateUpdateListener(DynamicInstallStateUpdatedListener listener) {
        // only marks the listener as registered
        if (mDynamicInstallManager != null && !mHasRegisterListener) {
            mHasRegisterListener = true;
        }
    }

    /**
     * Calls into the install manager only when the flag says a listener was registered, and clears
     * the flag first.
     */
    public void unRegisterSessionStateUpdateListener(DynamicInstallStateUpdatedListener listener) {
        // unregister listener
        if (mDynamicInstallManager != null && mHasRegisterListener) {
            mHasRegisterListener = false;
            mDynamicInstallManager.unregisterListener(listener);
        }
    }

    /**
     * Returns without calling startInitLibraryManager when the manager or request is null or the
     * request has no module names, so those cases report nothing.
     */
    public final void tryInstallModules(DynamicInstallRequest request) {
        if (mDynamicInstallManager == null || request == null) {
            return;
        }
        List<String> moduleNames = request.getModuleNames();
        if (moduleNames == null || moduleNames.isEmpty()) {
            return;
        }
        for (String ModuleName : moduleNames) {
            DefaultLogger.i(TAG, "startInstall moduleName: %s", ModuleName);
        }

        // Start the Session.
        mDynamicInstallManager.startInstall(request).addSuccessListener(new OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                DefaultLogger.i(TAG, "startInstall check session success:" + integer);
                // success to start install session
            }
        }).addFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DefaultLogger.i(TAG, "startInstall check session failure:" + e.getMessage());
                // Fail to start install session
                startInitLibraryManager(false, inStallFailReason.START_INSTALL_CHECK_FAIL.getReason());
                e.printStackTrace();
            }
        });
    }

    /**
     * @param installed 离线库已经成功安装保存相关点
     */
    public final void setDynamicFeatureInstallStatus(boolean installed) {
        GalleryPreferences.DynamicFeaturePref.setDynamicFeatureInstall(installed);
        // Clearing the installed flag also resets the stored library move time, while setting it
        // leaves that time as is.
        if (!installed) {
            GalleryPreferences.DynamicFeaturePref.resetDynamicFeatureSoMoveTime();
        }
    }

    /**
     * Builds candidate names from device capabilities, then filters them. For example, a TYPE_8450
     * device with maps available, no video compress support and story generation enabled yields
     * map, imagefeature, story_8450, story_basefeature and 8450, in that order.
     */
    public final List<String> getModulesNeedInstall() {
        final List<String> stringSet = new ArrayList<>();
        if (MapInitializerImpl.checkMapAvailable()) {
            stringSet.add("dynamicfeature_basefeature_map");
        }
        if (VideoCompressCheckHelper.isDeviceSupport()) {
            stringSet.add("dynamicfeature_basefeature_videocompress");
        }

        // The image feature module is added if either story generation or image feature
        // calculation is enabled.
        if (MediaFeatureManager.isStoryGenerateEnable() || MediaFeatureManager.isImageFeatureCalculationEnable()) {
            stringSet.add("dynamicfeature_basefeature_imagefeature");
        }

        AlgorithmStrategy.ModuleType moduleType = LibraryUtils.getModuleType();
        switch (moduleType) {
            case TYPE_7350:
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    stringSet.add("dynamicfeature_story_7350");
                    stringSet.add("dynamicfeature_story_basefeature");
                    // The contains check keeps the chip module from appearing twice in the list.
                    if (!stringSet.contains("dynamicfeature_7350")) {
                        stringSet.add("dynamicfeature_7350");
                    }
                }
                break;
            case TYPE_8450:
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    stringSet.add("dynamicfeature_story_8450");
                    stringSet.add("dynamicfeature_story_basefeature");
                    if (!stringSet.contains("dynamicfeature_8450")) {
                        stringSet.add("dynamicfeature_8450");
                    }
                }
                break;
            case TYPE_8550:
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    stringSet.add("dynamicfeature_story_8550");
                    stringSet.add("dynamicfeature_story_basefeature");
                }
                break;
            case TYPE_8650:
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    stringSet.add("dynamicfeature_story_8650");
                    stringSet.add("dynamicfeature_story_basefeature");
                }
                break;
            case TYPE_MTK:
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    stringSet.add("dynamicfeature_story_mtk");
                    stringSet.add("dynamicfeature_story_basefeature");
                }
                // The MTK search module depends only on the chip check, not on the story flag.
                if (LibraryStrategyUtils.isMT6897()) {
                    stringSet.add("dynamicfeature_ai_search_mtk_6897");
                }
                break;
            default:
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    stringSet.add("dynamicfeature_story_default");
                    stringSet.add("dynamicfeature_story_basefeature");
                }
                break;
        }
        for (String moduleName : stringSet) {
            DefaultLogger.i(TAG, "need install moduleName: %s", moduleName);
        }
        return judegModulesNeedInstall(stringSet);
    }

    /**
     * Returns null when the input is invalid or the strategy map is empty. Otherwise it returns
     * the input names, in order, that are in the map, not reported as installed, and whose library
     * files are not all present.
     */
    public final List<String> judegModulesNeedInstall(List<String> modules) {
        if (!BaseMiscUtil.isValid(modules)) {
            DefaultLogger.i(TAG, "judge no mouldes need install");
            return null;
        }
        if (!BaseMiscUtil.isValid(mFeatureStraties)) {
            DefaultLogger.w(TAG, "judge mouldes error in feature_so_map");
            return null;
        }
        Set<String> installedModules = mDynamicInstallManager.getInstalledModules();
        if (installedModules != null) {
            for (String moduleName : installedModules) {
                DefaultLogger.i(TAG, "already installed moduleName: %s", moduleName);
            }
        }
        List<String> jusdgedmodulesNeedInstall = new ArrayList<>();
        for (String featureName : modules) {
            DefaultLogger.i(TAG, "judge module %s", featureName);
            // Names missing from the map are silently dropped, so a module absent from the JSON is
            // never installed.
            if (!mFeatureStraties.containsKey(featureName)) {
                continue;
            }

            // Installed modules are skipped even when their file check fails. The failure is only
            // logged, and the module is not requested again.
            if (installedModules != null && installedModules.contains(featureName)) {
                if (!checkFeatureSoExist(featureName)) {
                    DefaultLogger.i(TAG, "moduleName: %s already installed, check faild, start fix", featureName);
                } else {
                    DefaultLogger.i(TAG, "moduleName: %s already installed, check success ", featureName);
                }
                continue;
            }

            // Files already present count as satisfied without an install. This includes features
            // whose strategy has no item list, because checkFeatureSoExist returns true for them.
            if (checkFeatureSoExist(featureName)) {
                continue;
            }

            jusdgedmodulesNeedInstall.add(featureName);
        }
        for (String moduleName : jusdgedmodulesNeedInstall) {
            DefaultLogger.i(TAG, "judgedmodulesNeedInstall moduleName: %s", moduleName);
        }
        return jusdgedmodulesNeedInstall;
    }

    /**
     * Keyed by feature name from the JSON. ConcurrentHashMap rejects null keys, so an entry
     * without a name throws inside the parse loop and ends it.
     */
    public final Map<String, FeatureStrategy> mFeatureStraties = new ConcurrentHashMap<>();

    /**
     * Defaults to true, so an unknown feature or one with no items counts as present. Otherwise it
     * ANDs the result of every item's isExist and keeps checking after a miss, so each item is
     * logged.
     */
    public final boolean checkFeatureSoExist(String libraryName) {
        boolean exist = true;
        FeatureStrategy strategy = mFeatureStraties.get(libraryName);
        if (strategy == null) {
            DefaultLogger.i(TAG, "checkFeatureSoExist feature %s is null", libraryName);
            return exist;
        }
        FeatureStrategy.AbiItemList abiItemList = strategy.getAbiItemList();
        if (abiItemList != null) {
            List<AlgorithmStrategy.LibraryItemStrategy> strategies = abiItemList.getItemInfoList();
            if (BaseMiscUtil.isValid(strategies)) {
                for (LibraryItem libraryItem : strategies) {
                    // Each item is checked against the strategy's library id, not the feature
                    // name.
                    boolean itemExist = libraryItem.isExist(strategy.getLibraryId());
                    exist &= itemExist;
                    DefaultLogger.i(TAG, "checkFeatureSoExist featureName: " + libraryName + ", item:" + libraryItem.mName + (itemExist ? " exist" : " not exist"));
                }
            }
        }
        return exist;
    }

    /**
     * Reads the raw JSON array with the custom Deserializer. Any exception is logged, and entries
     * put before the failure stay in the map.
     */
    public final void parseFeatureMapFile() {
        Reader reader = null;
        try {
            reader = new InputStreamReader(GalleryApp.sGetAndroidContext().getResources().openRawResource(R.raw.feature_so_map));
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(FeatureStrategy.class, new FeatureStrategy.Deserializer());
            Gson gson = gsonBuilder.create();
            // Gson returns null for an empty resource, and iterating that null throws into the
            // catch below, leaving the map unchanged.
            List<FeatureStrategy> strategyList = gson.fromJson(reader, new TypeToken<List<FeatureStrategy>>() {
            }.getType());
            for (FeatureStrategy strategy : strategyList) {
                mFeatureStraties.put(strategy.getFeatureName(), strategy);
            }

        } catch (Exception e) {
            DefaultLogger.e(TAG, "Failed to load from feature so file, errorClause: %s, errorMessage: %s.", e.getCause(), e.getMessage());
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so the resource stream is released on both success
            // and failure.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
