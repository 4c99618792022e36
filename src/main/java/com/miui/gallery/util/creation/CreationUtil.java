/*
 * Builds the list of creation entries shown to the user and launches the chosen one.
 * getCreationDataList gathers entries from the media editor's function map, the auto-video
 * function and the image-printing entrance. It orders them with sortCreationList and caches them
 * by feature name in sCreationDataHashMap, which getCreationDataListSync reads back. jump routes a
 * clicked entry by feature name to a perform*Click method. Most of these go through
 * doCheckLibraryAndClick, which checks the feature's library on a background pool, shows a loading
 * dialog if the check lasts over a second, and starts the editor activity on the main thread once
 * the result arrives.
 */
package com.miui.gallery.util.creation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.activity.CreationMoreActivity;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.creation.CreationConstant;
import com.miui.gallery.ui.CreationMoreFragment;
import com.miui.gallery.ui.featured.data.CreationData;
import com.miui.gallery.util.AiImageJumpHelper;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.MIUIImagePrintingEntranceUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.AiPortraitInstall;
import com.miui.gallery.util.market.MacaronInstaller;
import com.miui.gallery.vlog.VlogUtils;
import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;
import com.miui.mediaeditor.utils.MediaEditorUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import miuix.appcompat.app.ProgressDialog;

public class CreationUtil {
    /**
     * Caches the last built entries, keyed by feature name. getCreationDataList only adds or
     * replaces entries, so a feature missing from a later build stays here. Of two entries with
     * the same feature name, only the one later in the sorted list is kept.
     */
    public static ConcurrentHashMap<String, CreationData> sCreationDataHashMap = new ConcurrentHashMap<>();

    /**
     * The flag is only logged. Media-editor entries are included whenever the media editor is
     * available, whatever its value.
     */
    public static ArrayList<CreationData> getCreationDataList(boolean getCreationItemsFromMediaEditor) {
        ArrayList<CreationData> creationDataList = new ArrayList<>();
        DefaultLogger.i("CreationUtil", "getCreationDataList getCreationItemsFromMediaEditor " + getCreationItemsFromMediaEditor);
        // Without the media editor no function entries are added, but the auto-video and
        // image-printing entries below are still tried on their own.
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            DefaultLogger.i("CreationUtil", "fillEntranceList from mediaEditor");
            creationDataList.addAll(getCreationItemsFromMediaEditor());
        }
        DefaultLogger.i("CreationUtil", "getCreationDataList getCreationItemFromAutoVideo");
        CreationData creationItemFromAutoVideo = getCreationItemFromAutoVideo();
        if (creationItemFromAutoVideo != null) {
            creationDataList.add(creationItemFromAutoVideo);
        }

        DefaultLogger.i("CreationUtil", "getCreationDataList getCreationItemFromImagePrint");
        CreationData creationItemFromImagePrint = getCreationItemFromImagePrint();
        if (creationItemFromImagePrint != null) {
            creationDataList.add(creationItemFromImagePrint);
        }
        DefaultLogger.i("CreationUtil", "getCreationDataList creationDataList.size=" + creationDataList.size());
        // Sorting happens before caching, so among entries sharing a feature name, the one that
        // comes later after sorting is the one left in the map.
        sortCreationList(creationDataList);
        if (BaseMiscUtil.isValid(creationDataList)) {
            for (CreationData creationData : creationDataList) {
                sCreationDataHashMap.put(creationData.getFeatureName(), creationData);
            }
        }
        return creationDataList;
    }

    /**
     * Returns null rather than an empty list when nothing has been cached yet. The result is a new
     * list of the map's values in the map's iteration order, not the order getCreationDataList
     * sorted them into.
     */
    public static ArrayList<CreationData> getCreationDataListSync() {
        return sCreationDataHashMap.isEmpty() ? null : new ArrayList<>(sCreationDataHashMap.values());
    }

    public static ArrayList<CreationData> getCreationItemsFromMediaEditor() {
        Map<String, FunctionModel> functionMap = MediaEditorApiHelper.getFunctionModelMap();
        // True when the media editor API version code is 16 or above; in that case the
        // magicMatting function is left out of the list.
        final boolean isSupportMacaron = (MediaEditorUtils.getMediaEditorApiForGalleryVersionCode(
        ) >= 16);
        Set<String> functionTagSet = functionMap.keySet();
        ArrayList<CreationData> creationDataList = new ArrayList<>();
        for (String functionTag : functionTagSet) {
            // "auto" is skipped here because getCreationItemFromAutoVideo adds it separately with
            // its own support check; "free" and "composeVideo" are never listed.
            if (functionTag.equals("auto") ||
                    functionTag.equals("free") ||
                    functionTag.equals("composeVideo") ||
                    (isSupportMacaron && functionTag.equals("magicMatting"))) {
                // Filter auto/free/composeVideo function from media editor tabs
                continue;
            }
            FunctionModel model = functionMap.get(functionTag);
            if (model == null || !model.isDeviceSupport()) {
                // Filter current device cannot support function
                continue;
            }
            // The creation tag is derived from the function tag, and the function tag also serves
            // as the feature name that jump and sortCreationList key on.
            CreationData creationData = new CreationData(CreationConstant.getCreationTag(model.getFunctionTag()), model.getFunctionTag());
            creationData.setName(model.getFunctionName());
            // Both the remote name and icon from the model and the local resource ids are stored.
            // getNameRes and getIconRes return -1 for tags they do not know.
            creationData.setNameRes(getNameRes(model.getFunctionTag()));
            creationData.setIconResUri(model.getFunctionIcon());
            creationData.setIconDrawable(getIconRes(model.getFunctionTag()));
            creationDataList.add(creationData);
            // A second entry is added right after vlog when the installer switch is on. It reuses
            // the vlog creation tag and feature name, so clicking it goes through the vlog path in
            // jump.
            if (model.getFunctionTag().equals("vlog")
                    && MacaronInstaller.isFunctionOn()) {
                //Try to add install Macaron
                creationDataList.add(new CreationData(CreationConstant.getCreationTag(model.getFunctionTag()),
                        R.drawable.assitant_page_macaron,
                        R.string.home_menu_macarons, model.getFunctionTag()));
            }
        }
        return creationDataList;
    }

    /**
     * Returns an entry only when the function map has an "auto" model and the device supports auto
     * video. Unlike media-editor entries, it carries only the local name and icon resources, with
     * no remote name or icon.
     */
    public static CreationData getCreationItemFromAutoVideo() {
        Map<String, FunctionModel> functionMap = MediaEditorApiHelper.getFunctionModelMap();
        // A null or empty map yields null before any lookup.
        if (functionMap == null || !BaseMiscUtil.isValid(functionMap)) {
            return null;
        }
        FunctionModel model = functionMap.get("auto");
        if (model != null) {
            if (MediaEditorApiHelper.isDeviceSupportAutoVideo()) {
                CreationData creationData = new CreationData(CreationConstant.getCreationTag("auto"), "auto");
                creationData.setNameRes(getNameRes("auto"));
                creationData.setIconDrawable(getIconRes("auto"));
                return creationData;
            }
        }
        return null;
    }

    /**
     * Depends only on the static availability flag; the entry uses fixed local resources with no
     * media editor involvement.
     */
    public static CreationData getCreationItemFromImagePrint() {
        if (MIUIImagePrintingEntranceUtils.IS_AVAILABLE) {
            return new CreationData(CreationConstant.getCreationTag("imagePrinting"),
                    R.drawable.ic_assistant_page_print, R.string.assistant_page_image_printing, "imagePrinting");
        }
        return null;
    }

    /**
     * Null context or data is ignored. The context is first unwrapped to an activity when
     * possible; if the result is not a FragmentActivity, null is passed on to the handler. A
     * feature name with no case here does nothing.
     */
    public static void jump(Context ctx, CreationData data, String entrance) {
        if (ctx == null || data == null) {
            return;
        }
        ctx = tryToGetActivityContext(ctx);
        FragmentActivity actCompat = ctx instanceof FragmentActivity ? (FragmentActivity) ctx : null;
        String featureName = data.getFeatureName();
        switch (featureName) {
            case "collage":
                performCollageClick(actCompat, entrance);
                break;
            case "auto":
                performAiFilmClick(actCompat, entrance);
                break;
            case "aiEntrance":
                performAiPhotosClick(actCompat);
                break;
            case "vlog":
                performVlogClick(actCompat, entrance);
                break;
            case "magicMatting":
                performMattingClick(actCompat, entrance);
                break;
            case "imagePrinting":
                performImagePrintClick(actCompat);
                break;
            case "idPhoto":
                performIDPhotoClick(actCompat, entrance);
                break;
            case "artStill":
                performArtStillClick(actCompat, entrance);
                break;
            case "videoPost":
                performVideoPostClick(actCompat, entrance);
                break;
            case "springFestival":
                performSpringFestivalClick(actCompat, entrance);
                break;
            case "photoMovie":
                performPhotoMovieClick(actCompat, entrance);
                break;
            default:
                // other creations are hidden
        }
    }

    /**
     * Starts the collage library check whenever the media editor is available, without a
     * device-support check. The click is tracked even when the media editor is absent.
     */
    public static void performCollageClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            doCheckLibraryAndClick("collage", activity, entrance);
        }
        TrackController.trackClick("403.8.3.1.11137",
                "403.8.0.1.11136");
    }


    /**
     * Photo movie is started directly, without the background library check, and only if the
     * device supports it; tracking runs either way.
     */
    public static void performPhotoMovieClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportPhotoMovie()) {
                MediaEditorIntentUtils.startRecommendPhotoMovieWithEditorConfig(activity, entrance);
            }
        }
        TrackController.trackClick("403.8.3.1.11138",
                "403.8.0.1.11136");
    }

    /**
     * Requires both the media editor and device support for vlog before the library check; the
     * click is tracked in all cases.
     */
    public static void performVlogClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportVlog()) {
                doCheckLibraryAndClick("vlog", activity, entrance);
            }
        }
        TrackController.trackClick("403.8.3.1.11139",
                "403.8.0.1.11136");
    }

    /**
     * Same two checks as vlog, applied to magic matting, each feature with its own tracking id.
     */
    public static void performMattingClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportMagicMatting()) {
                doCheckLibraryAndClick("magicMatting", activity, entrance);
            }
        }
        TrackController.trackClick("403.8.3.1.11143",
                "403.8.0.1.11136");
    }

    public static void performIDPhotoClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportIDPhoto()) {
                doCheckLibraryAndClick("idPhoto", activity, entrance);
            }
        }
        TrackController.trackClick("403.8.3.1.11141",
                "403.8.0.1.11136");
    }

    public static void performArtStillClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportArtStill()) {
                doCheckLibraryAndClick("artStill", activity, entrance);
            }
        }
        TrackController.trackClick("403.8.3.1.11142",
                "403.8.0.1.11136");
    }

    public static void performVideoPostClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportVideoPost()) {
                doCheckLibraryAndClick("videoPost", activity, entrance);
            }
        }
        TrackController.trackClick("403.8.3.1.11144",
                "403.8.0.1.11136");
    }

    /**
     * Unlike the other media-editor handlers, the AI film and spring festival paths record no
     * click tracking.
     */
    public static void performAiFilmClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            if (MediaEditorApiHelper.isDeviceSupportAutoVideo()) {
                doCheckLibraryAndClick("auto", activity, entrance);
            }
        }
    }

    /**
     * Tracking fires first, before any check. If installIfNotExist returns false the method stops;
     * otherwise it jumps to the AI page only when the portrait feature reports itself available. A
     * null activity, or one that is not a FragmentActivity, does nothing after tracking.
     */
    public static void performAiPhotosClick(FragmentActivity activity) {
        TrackController.trackClick("403.103.1.1.31394");
        Context context = tryToGetActivityContext(activity);
        if (context instanceof FragmentActivity){
            if (!AiPortraitInstall.Companion.getInstance().installIfNotExist((FragmentActivity) context, null, false)) {
                return;
            }
            boolean aiPortraitAvailable = AiPortraitInstall.Companion.getInstance().isAiPortraitAvailable();
            if (aiPortraitAvailable) {
                AiImageJumpHelper.Companion.jumpToAiPage((FragmentActivity) context);
            }
        }
    }


    /**
     * The community URI is opened with ACTION_VIEW when an activity is given; the tracking event
     * is sent even when activity is null.
     */
    public static void performImagePrintClick(FragmentActivity activity) {
        Uri uri = MIUIImagePrintingEntranceUtils.getCommunityUri();
        if (activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.8.7.1.26803");
        params.put("type", "web");
        TrackController.trackClick(params);
    }

    /**
     * Checks only media-editor availability, not device support, before the library check.
     */
    public static void performSpringFestivalClick(FragmentActivity activity, String entrance) {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            doCheckLibraryAndClick("springFestival", activity, entrance);
        }
    }

    /**
     * Unwraps a single level. An Activity is returned as is, and a ContextThemeWrapper whose base
     * is an Activity yields that base. Anything else, including null, comes back unchanged, and a
     * wrapper nested inside another wrapper is not unwrapped further.
     */
    public static Context tryToGetActivityContext(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        if (context instanceof ContextThemeWrapper) {
            Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return baseContext;
            }
        }
        return context;
    }

    /**
     * The availability query runs on the misc thread pool and its result is observed on the main
     * thread, where the observer hides the dialog and starts the activity. Each call creates a new
     * observable and observer, so repeated clicks run independent checks.
     */
    public static void doCheckLibraryAndClick(String type, FragmentActivity activity, String entrance) {
        new CheckLibraryObservable(type)
                .subscribeOn(Schedulers.from(ThreadManager.getMiscPool().asExecutorService()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CheckLibraryObserver(type, activity, entrance));
    }


    /**
     * Emits exactly one Boolean through onNext for each known type and does not call onComplete or
     * onError. Any other type completes with no value, so the observer only clears its loading
     * state.
     */
    public static class CheckLibraryObservable extends Observable<Boolean> {
        public final String type;

        public CheckLibraryObservable(String type) {
            this.type = type;
        }

        /**
         * Runs on the subscribeOn pool thread, which keeps the MediaEditorApiHelper availability
         * calls here off the main thread.
         */
        @Override
        public void subscribeActual(Observer<? super Boolean> observer) {
            switch (type) {
                case "artStill":
                    observer.onNext(MediaEditorApiHelper.isArtStillAvailable());
                    break;
                case "auto":
                    observer.onNext(Boolean.valueOf(MediaEditorApiHelper.isAutoVideoAvailable()));
                    break;
                case "collage":
                    observer.onNext(MediaEditorApiHelper.isVideoCollageAvailable());
                    break;
                case "idPhoto":
                    observer.onNext(MediaEditorApiHelper.isIDPhotoAvailable());
                    break;
                case "magicMatting":
                    observer.onNext(MediaEditorApiHelper.isMagicMattingAvailable());
                    break;
                case "videoPost":
                    observer.onNext(MediaEditorApiHelper.isVideoPostAvailable());
                    break;
                case "springFestival":
                    observer.onNext(MediaEditorApiHelper.isSpringFestivalAvailable());
                    break;
                case "vlog":
                    observer.onNext(MediaEditorApiHelper.isVlogAvailable());
                    break;
                default:
                    observer.onComplete();
                    break;
            }
        }
    }

    /**
     * Each instance serves one check. It holds the activity weakly so a pending result cannot keep
     * a closed activity alive, and it owns the delayed loading dialog and the disposable used to
     * cancel the check.
     */
    public static class CheckLibraryObserver implements Observer<Boolean> {
        /**
         * Posted with a one-second delay. It builds the dialog on first use, and does nothing if
         * the activity has been collected, is finishing or is destroyed.
         */
        public Runnable mShowLoadingRunnable;
        public ProgressDialog mProcessingDialog;
        public WeakReference<FragmentActivity> mActRef;
        public Disposable checkEditorLibraryDisposable;

        public final String type;
        public String entrance = "";

        public CheckLibraryObserver(String type, FragmentActivity activity, String entrance) {
            mShowLoadingRunnable = () -> {
                if (mActRef == null || mActRef.get() == null) {
                    return;
                }
                Activity act = mActRef.get();
                if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                    if (mProcessingDialog == null) {
                        mProcessingDialog = new ProgressDialog(act);
                        mProcessingDialog.setMessage(act.getResources().getString(R.string.loading));
                        // Any dismissal, including the one in dismissProgressLoading, disposes the
                        // check. When that happens inside onNext, the value has already been
                        // delivered, so only a dismissal before the result arrives cancels the
                        // launch.
                        mProcessingDialog.setOnDismissListener(di -> disposeCheckEditorLibrary(checkEditorLibraryDisposable));
                    }
                    DefaultLogger.d("CreationUtil", "CheckLibraryObserver showLoadingDialog");
                    if (!mProcessingDialog.isShowing()) {
                        try {
                            // A failure to show is logged, and the check continues without a
                            // dialog.
                            mProcessingDialog.show();
                        } catch (Exception e) {
                            DefaultLogger.w("CreationUtil", "showProcessingDialog failed", e);
                        }
                    }
                }
            };

            this.type = type;
            this.entrance = entrance;
            this.mActRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onSubscribe(Disposable subscribeDisposable) {
            // Kept so the dialog's dismiss listener can cancel the check.
            checkEditorLibraryDisposable = subscribeDisposable;
            if (mActRef != null && mActRef.get() != null) {
                DefaultLogger.d("CreationUtil", "CheckLibraryObserver onSubscribe");
                // Show the loading dialog only if the check takes longer than a second
                ThreadManager.getMainHandler().removeCallbacks(mShowLoadingRunnable);
                ThreadManager.getMainHandler().postDelayed(mShowLoadingRunnable, 1000);
            }
        }

        /**
         * The loading state is cleared before launching, and the launch is skipped if the activity
         * has been collected meanwhile.
         */
        @Override
        public void onNext(Boolean isLibraryAvailable) {
            dismissProgressLoading();
            DefaultLogger.d("CreationUtil", "CheckLibraryObserver onNext");
            if (mActRef != null && mActRef.get() != null) {
                launchFunctionByType(type, isLibraryAvailable);
            }
        }

        /**
         * Passes the library-available flag through to the matching editor start method. Collage,
         * vlog and magicMatting send the fixed source "recommend_creation" instead of the caller's
         * entrance, while auto, idPhoto, videoPost, artStill and springFestival forward entrance.
         * An unknown type starts nothing.
         */
        public final void launchFunctionByType(String type, Boolean isAvailableBoolean) {
            switch (type) {
                case "collage":
                    MediaEditorIntentUtils.startCollageFunctionActivityInMediaEditor(
                            mActRef.get(), "collage",
                            isAvailableBoolean, "recommend_creation");
                    break;
                case "vlog":
                    MediaEditorIntentUtils.startRecommendVlogWithEditorConfig(
                            mActRef.get(), isAvailableBoolean, "recommend_creation");
                    break;
                case "auto":
                    MediaEditorIntentUtils.startAutoVideoWithEditorConfig(
                            mActRef.get(), isAvailableBoolean, entrance);
                    break;
                case "magicMatting":
                    MediaEditorIntentUtils.startRecommendMagicMattingWithEditorConfig(
                            mActRef.get(), isAvailableBoolean, "recommend_creation");
                    break;
                case "idPhoto":
                    MediaEditorIntentUtils.startMagicFunctionActivityInMediaEditor(
                            mActRef.get(), type, isAvailableBoolean, entrance);
                    break;
                case "videoPost":
                    MediaEditorIntentUtils.startMagicFunctionActivityInMediaEditor(
                            mActRef.get(), type, isAvailableBoolean, entrance);
                    break;
                case "artStill":
                    MediaEditorIntentUtils.startMagicFunctionActivityInMediaEditor(
                            mActRef.get(), type, isAvailableBoolean, entrance);
                    break;
                case "springFestival":
                    MediaEditorIntentUtils.startSpringFestivalWithEditorConfig(
                            mActRef.get(), isAvailableBoolean, entrance);
                    break;
                default:
                    break;
            }
        }

        /**
         * The error is dropped after hiding the dialog, so a failed check starts nothing.
         */
        @Override
        public void onError(Throwable e) {
            dismissProgressLoading();
        }

        /**
         * Reached for types CheckLibraryObservable does not know; it only clears the loading
         * state.
         */
        @Override
        public void onComplete() {
            dismissProgressLoading();
        }


        /**
         * Removes a not-yet-run show post first, so the dialog cannot appear after the result.
         * Dismissing a dialog that is showing also fires its listener, which disposes the check.
         */
        public final void dismissProgressLoading() {
            ThreadManager.getMainHandler().removeCallbacks(mShowLoadingRunnable);
            if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
                DefaultLogger.d("CreationUtil", "hideLoadingDialog");
                mProcessingDialog.dismiss();
            }
        }
    }

    /**
     * Null or already disposed disposables are left alone.
     */
    public static void disposeCheckEditorLibrary(Disposable checkEditorLibraryDisposable) {
        if (checkEditorLibraryDisposable != null && !checkEditorLibraryDisposable.isDisposed()) {
            checkEditorLibraryDisposable.dispose();
        }
    }

    /**
     * Sorts in place by a fixed rank per feature name. For example, collage (1) against vlog (2)
     * gives 1 - 2 = -1, so collage comes first. A pair in which either item is null or has a name
     * missing from the table compares as equal, and because Collections.sort is stable, such pairs
     * keep their incoming relative order.
     */
    public static void sortCreationList(ArrayList<CreationData> creationData) {
        Map<String, Integer> sortTag = new HashMap<>();
        sortTag.put("springFestival", 0);
        sortTag.put("collage", 1);
        sortTag.put("vlog", 2);
        sortTag.put("auto", 3);
        sortTag.put("aiEntrance", 4);
        sortTag.put("photoMovie", 5);
        sortTag.put("idPhoto", 6);
        sortTag.put("magicMatting", 7);
        sortTag.put("magicSky", 8);
        sortTag.put("artStill", 9);
        sortTag.put("videoPost", 10);
        sortTag.put("imagePrinting", 11);
        Collections.sort(creationData, new Comparator<CreationData>() {
            @Override
            public int compare(CreationData o1, CreationData o2) {
                if (o1 != null && o2 != null && sortTag.containsKey(o1.getFeatureName()) && sortTag.containsKey(o2.getFeatureName())) {
                    return sortTag.get(o1.getFeatureName()) - sortTag.get(o2.getFeatureName());
                }
                return 0;
            }
        });
    }

    /**
     * Maps a feature name to a local drawable, or -1 when the name has no case. magicMatting
     * shares the drawable used for the Macaron entry.
     */
    public static int getIconRes(String funcName) {
        int iconRes = -1;
        switch (funcName) {
            case "collage":
                iconRes = R.drawable.assistant_page_collage;
                break;
            case "imagePrinting":
                iconRes = R.drawable.ic_assistant_page_print;
                break;
            case "vlog":
                iconRes = R.drawable.assistant_page_vlog;
                break;
            case "auto":
                iconRes = R.drawable.icon_creation_aifilm;
                break;
            case "aiEntrance":
                iconRes = R.drawable.icon_creation_aiphotos;
                break;
            case "magicMatting":
                iconRes = R.drawable.assitant_page_macaron;
                break;
            case "idPhoto":
                iconRes = R.drawable.assistant_page_idphoto;
                break;
            case "artStill":
                iconRes = R.drawable.assistant_page_artphoto;
                break;
            case "videoPost":
                iconRes = R.drawable.assistant_page_videopost;
                break;
            case "springFestival":
                iconRes = R.drawable.assistant_page_spring_feastival;
                break;
            case "photoMovie":
                iconRes = R.drawable.assistant_page_photomovie;
                break;
            default:
                break;
        }
        return iconRes;
    }

    /**
     * Same pattern for the display string: vlog's name id comes from VlogUtils at call time, and
     * unknown names give -1.
     */
    public static int getNameRes(String funcName) {
        int nameRes = -1;
        switch (funcName) {
            case "collage":
                nameRes = R.string.home_menu_collage;
                break;
            case "vlog":
                nameRes = VlogUtils.getVlogNameResId();
                break;
            case "auto":
                nameRes = R.string.ai_film_title;
                break;
            case "photoMovie":
                nameRes = R.string.home_menu_photo_movie;
                break;
            case "aiEntrance":
                nameRes = R.string.ai_entrance_title;
                break;
            case "magicMatting":
                nameRes = R.string.home_menu_magic_matting;
                break;
            case "idPhoto":
                nameRes = R.string.home_menu_id_photo;
                break;
            case "artStill":
                nameRes = R.string.home_menu_art_still;
                break;
            case "videoPost":
                nameRes = R.string.home_menu_video_post;
                break;
            case "springFestival":
                nameRes = R.string.assistant_page_spring_feastival;
                break;
            case "imagePrinting":
                nameRes = R.string.assistant_page_image_printing;
                break;
            default:
                break;
        }
        return nameRes;
    }

    /**
     * Opens the creation listing page with "page_type" set to "creation" on both the intent and
     * the fragment bundle. A null ctx is ignored; any other ctx must be a FragmentActivity,
     * because it is cast for the navigation call.
     */
    public static void launchCreationPage(Context ctx) {
        if (ctx == null) {
            return;
        }

        Intent intent = new Intent(ctx, CreationMoreActivity.class);
        intent.putExtra("page_type", "creation");

        Bundle bundle = new Bundle();
        bundle.putString("page_type", "creation");
        FragmentJumpUtil.navigateByAutoNavInfo(1221, intent, bundle, CreationMoreFragment.class, ctx, (FragmentActivity) ctx);
    }
}
