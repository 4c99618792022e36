/*
 * Tags the scenes of a batch of gallery images and videos with a native analytic algorithm and
 * optionally writes the resulting MediaScene rows to the database. process filters and analyzes
 * the items while holding a class-wide lock, and records which items received fresh scene results.
 * generateResult wraps the kept items and the indices of the updated items into one result.
 * onSaveResult replaces the old scene rows of those media in one transaction, and
 * mIsNeedSaveResult ensures that each result is saved at most once.
 */
package com.miui.gallery.assistant.manager.request;

import android.text.TextUtils;

import com.miui.gallery.assistant.algorithm.AlgorithmFactroy;
import com.miui.gallery.assistant.algorithm.AnalyticSceneAlgorithm;
import com.miui.gallery.assistant.library.LibraryManager;
import com.miui.gallery.assistant.manager.AlgorithmRequest;
import com.miui.gallery.assistant.manager.request.param.AnalyticGallerySceneParam;
import com.miui.gallery.assistant.manager.result.AnalyticGallerySceneResult;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.assistant.utils.AnalyticUtils;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryLiteEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.player.videoAnalytic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Runs scene tagging on gallery images and videos and optionally saves the resulting media scenes.
 */
public class AnalyticGallerySceneRequest extends AlgorithmRequest<List<MediaFeatureItem>, AnalyticGallerySceneParam, AnalyticGallerySceneResult> {

    /**
     * Copied from the param at construction; when false, no item gets scene results, though items
     * are still analyzed and kept.
     */
    public boolean mIsSceneCalculate;
    /**
     * Acts as a one-shot save flag: onSaveResult clears it before saving, and generateResult sets
     * it when it skips an inline save.
     */
    public boolean mIsNeedSaveResult = false;
    public AnalyticGallerySceneRequest(Priority priority, AnalyticGallerySceneParam args, boolean isNeedSaveResult) {
        super(priority, args);
        this.mIsSceneCalculate = args.isSceneTagCalculate();
        this.mIsNeedSaveResult = isNeedSaveResult;
    }

    @Override
    public AnalyticGallerySceneResult process(List<MediaFeatureItem> input) {

        // A null or empty input yields null rather than a result object.
        if (!BaseMiscUtil.isValid(input)) {
            return null;
        }

        if (CloudControlStrategyHelper.getMediaFeatureCalculationDisable()) {
            DefaultLogger.d(TAG, "device disable");
            return new AnalyticGallerySceneResult(7);
        }

        List<MediaFeatureItem> filterFaceItems = new ArrayList<>();

        // Loading happens before any item is touched, so a load failure returns with no partial
        // work.
        if (!LibraryManager.getInstance().loadLibrary(3504L)) {
            DefaultLogger.d(TAG, "Load library %s failed", "ALGORITHM_ANALYTIC_FACE_AND_SCENE");
            return new AnalyticGallerySceneResult(2);
        }

        // Locking on the algorithm class serializes every request that fetches and releases the
        // algorithm under flag 32.
        synchronized (AnalyticSceneAlgorithm.class) {
            try {
                AnalyticSceneAlgorithm algorithm = (AnalyticSceneAlgorithm) AlgorithmFactroy.
                        getAlgorithmByFlag(32);
                boolean calculate;
                List<Integer> sceneUpdateItem = new ArrayList<>();
                // curIndex counts only kept items, so each index stored in sceneUpdateItem points
                // into filterFaceItems, not into input; e.g. input [video A, null, image C] gives
                // filterFaceItems [A, C] and indices 0 and 1.
                int curIndex = 0;
                for (MediaFeatureItem item : input) {

                    if (item == null || TextUtils.isEmpty(item.getGuaranteePath())) {
                        DefaultLogger.w(TAG, "AnalyticGallerySceneRequest input invalid item:" + (item == null ? null : item.getId()));
                        continue;
                    }

                    // Checked after the null/path test, so invalid items are skipped even once
                    // cancelled; on cancel, partial scene results are discarded.
                    if (isCancelled()) {
                        DefaultLogger.w(TAG, "AnalyticGallerySceneRequest cancel");
                        return new AnalyticGallerySceneResult(6);
                    }

                    // An already calculated item is still analyzed and kept, but its index is not
                    // recorded, so its stored scenes are left alone.
                    calculate = mIsSceneCalculate && !item.isSceneCalculated();

                    if (item.isVideo()) {
                        filterFaceItems.add(item);
                        //增加视频分析
                        videoAnalytic.VideoTag.TagNode[] tagNode = algorithm.analyticVideo(item.getGuaranteePath(), true, calculate, false);
                        if (calculate) {
                            sceneUpdateItem.add(curIndex);
                            item.setMediaSceneResult(AnalyticUtils.generateMediaSceneList(
                                    tagNode, item.getMediaId(), 1, item.getGuaranteePath(), item.getFileSize(), false, item.getDateTime()));
                        }
                    } else {
                        if (!item.isValidAnalyticScene()) {
                            DefaultLogger.w(TAG, "AnalyticGallerySceneRequest input image width or height invalid, item: " + item.getId());
                            continue;
                        }

                        filterFaceItems.add(item);

                        // When the analysis returns null, a null tag array is passed on to
                        // generateMediaSceneList.
                        videoAnalytic.FaceAndTagNode mediaFacePre = algorithm.analyticImage(item.getGuaranteePath(), false, calculate);

                        if (calculate) {
                            videoAnalytic.AlbumTag.AlbumTagNode[] imageTagNode = mediaFacePre == null ? null : mediaFacePre.tagNode;
                            sceneUpdateItem.add(curIndex);
                            item.setMediaSceneResult(AnalyticUtils.generateMediaSceneList(
                                    imageTagNode, item.getMediaId(), 0, item.getGuaranteePath(), item.getFileSize(), false, item.getDateTime()));
                        }
                    }

                    curIndex++;
                }
                // Reaching this line still runs the finally block, so the algorithm is released on
                // the success, cancel and exception paths.
                return generateResult(sceneUpdateItem, filterFaceItems);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AlgorithmFactroy.releaseAlgorithmByFlag(32);
            }
            // Any exception thrown during analysis ends up here, discarding every item processed
            // so far.
            return new AnalyticGallerySceneResult(7);
        }

    }

    public final AnalyticGallerySceneResult generateResult(List<Integer> sceneUpdateItem, List<MediaFeatureItem> filterFaceItems) {
        AnalyticGallerySceneResult result = new AnalyticGallerySceneResult(filterFaceItems, sceneUpdateItem);

        // When the flag starts false, this sets it instead, so a later onSaveResult call with this
        // result will save it.
        if (mIsNeedSaveResult) {
            onSaveResult(result);
        }else{
            mIsNeedSaveResult = true;
        }


        return result;
    }

    @Override
    public void onSaveResult(AnalyticGallerySceneResult result) {

        if (!mIsNeedSaveResult) {
            return;
        }

        // Cleared before the validity checks, so a rejected result also consumes the flag.
        mIsNeedSaveResult = false;

        // Nothing is saved for a null result, a non-zero code, or a result with no items.
        if (result == null || !BaseMiscUtil.isValid(result.getFaceResult()) || result.getResultCode() != 0) {
            return;
        }

        List<Integer> sceneUpdateItem = result.getSceneUpdateItem();
        List<MediaFeatureItem> filterFaceItems = result.getFaceResult();
        GalleryEntityManager entityManager = GalleryEntityManager.getInstance();
        EntityTransaction transaction = GalleryLiteEntityManager.getInstance().getTransaction();

        long saveStartTime = System.currentTimeMillis();
        transaction.begin();
        try {
            // If no item got fresh scenes, the transaction commits without any change.
            if (BaseMiscUtil.isValid(sceneUpdateItem)) {
                Set<Object> sceneMediaId = new HashSet<>();
                List<MediaScene> insertMediaScene = new ArrayList<>(sceneUpdateItem.size());
                for (Integer curIndex : sceneUpdateItem) {
                    // Each index is valid because generateResult pairs these two lists exactly as
                    // process built them.
                    MediaFeatureItem item = filterFaceItems.get(curIndex);
                    // Media ids go into a set, so duplicates appear once in the IN list; e.g. ids
                    // 5 and 9 give the clause "mediaId IN (5,9)".
                    sceneMediaId.add(item.getMediaId());
                    // An item with a null scene list still has its old rows deleted, leaving it
                    // with none.
                    if (item.getMediaSceneResult() != null) {
                        insertMediaScene.addAll(item.getMediaSceneResult());
                    }
                }

                //remove old data
                if (BaseMiscUtil.isValid(sceneMediaId)) {
                    // The old rows are deleted before the inserts, and both run in the same
                    // transaction, so commit is reached only if the delete and every insert
                    // succeed.
                    entityManager.delete(MediaScene.class,
                            String.format(Locale.US, "%s IN (%s)", "mediaId", TextUtils.join(",", sceneMediaId)), null);
                }

                insertData(entityManager, insertMediaScene);
            }

            transaction.commit();
        } catch (Exception e) {
            // The error is logged and not rethrown; the commit is skipped and end still runs.
            DefaultLogger.e(TAG, "save face error: " + e.getMessage());
        } finally {
            transaction.end();
        }

        long cost = System.currentTimeMillis() - saveStartTime;
        final String finalLog = "save face info cost: " + cost;

        // Saves that take longer than one second use fi instead of i.
        if (cost > 1000) {
            DefaultLogger.fi(TAG, finalLog);
        } else {
            DefaultLogger.i(TAG, finalLog);
        }
    }

    /**
     * Inserts run one at a time inside the caller's open transaction; a failing insert throws back
     * into onSaveResult's catch.
     */
    private void insertData(GalleryEntityManager entityManager, Collection<? extends Entity> detectResult) {
        for (Entity entity : detectResult) {
            entityManager.insert(entity);
        }
    }

}
