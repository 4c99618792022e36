/*
 * Runs on-device face analysis over a batch of media items, clusters the detected faces against
 * the stored cluster centers, and can write faces, people events and clusters to the gallery
 * database. process loads the native library, feeds each usable image to the shared algorithm,
 * then runs either a full or an incremental clustering. generateResult maps the algorithm's
 * positional output back onto the items and cluster records. onSaveResult persists that result in
 * one transaction, using handleFaceData to flag faces first. mIsNeedSaveResult links
 * generateResult and onSaveResult so that each result is saved at most once.
 */
package com.miui.gallery.assistant.manager.request;

import android.text.TextUtils;

import com.miui.gallery.assistant.algorithm.AlgorithmFactroy;
import com.miui.gallery.assistant.algorithm.AnalyticFaceAlgorithm;
import com.miui.gallery.assistant.library.LibraryManager;
import com.miui.gallery.assistant.manager.AlgorithmRequest;
import com.miui.gallery.assistant.manager.request.param.AnalyticGalleryFaceParam;
import com.miui.gallery.assistant.manager.result.AnalyticGalleryFaceResult;
import com.miui.gallery.assistant.model.ClusterCenterCompressUtil;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.model.PeopleEvent;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryLiteEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.facecluster.FaceCluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Request that takes a list of media feature items and yields an AnalyticGalleryFaceResult holding
 * either a status code or the annotated items plus the cluster list.
 */
public class AnalyticGalleryFaceRequest extends AlgorithmRequest<List<MediaFeatureItem>, AnalyticGalleryFaceParam, AnalyticGalleryFaceResult> {

    /**
     * Save switch shared by generateResult and onSaveResult. When true, generateResult saves at
     * once. When false, generateResult only sets it to true, so a later onSaveResult call does the
     * save. onSaveResult sets it back to false before writing, so one result is written at most
     * once.
     */
    public boolean mIsNeedSaveResult;
    /**
     * Does not save during generateResult; the caller is expected to call onSaveResult afterwards.
     */
    public AnalyticGalleryFaceRequest(Priority priority, AnalyticGalleryFaceParam param) {
        super(priority, param);
        mIsNeedSaveResult = false;
    }

    /**
     * When isNeedSaveResult is true, generateResult saves the result itself before returning it.
     */
    public AnalyticGalleryFaceRequest(Priority priority, AnalyticGalleryFaceParam param, boolean isNeedSaveResult) {
        super(priority, param);
        mIsNeedSaveResult = isNeedSaveResult;
    }

    /**
     * Returns null when BaseMiscUtil.isValid rejects the input. Otherwise it returns a coded
     * result on early exits (7 when calculation is disabled, 6 on cancel, 2 when the library fails
     * to load), the generated result, or code 7 when an exception left no result.
     */
    @Override
    public AnalyticGalleryFaceResult process(List<MediaFeatureItem> feature) {
        if (BaseMiscUtil.isValid(feature)) {
            AnalyticGalleryFaceResult result = null;
            // Cloud-control switch; when set, no image is analysed.
            if (CloudControlStrategyHelper.getMediaFeatureCalculationDisable()) {
                DefaultLogger.d(TAG, "device disable");
                return new AnalyticGalleryFaceResult(7);
            } else {
                List<MediaFeatureItem> items = new ArrayList<>();
                ArrayList<FaceClusterInfo> clusterInfos = null;
                // The native library must be loaded before the algorithm object is created by its
                // flag below.
                boolean isLibraryLoadSuccess = LibraryManager.getInstance().loadLibrary(20251002L);
                if (isLibraryLoadSuccess) {
                    // The algorithm comes from a factory by flag and is released in finally. The
                    // class lock keeps any other block that locks AnalyticFaceAlgorithm.class out
                    // while the instance is fed images, clustered and released.
                    synchronized (AnalyticFaceAlgorithm.class) {
                        try {
                            AnalyticFaceAlgorithm algorithm = (AnalyticFaceAlgorithm) AlgorithmFactroy.getAlgorithmByFlag(64);
                            for (MediaFeatureItem data : feature) {
                                // Items that are null or have an empty guarantee path are logged
                                // and skipped, and they do not count toward the cancel check.
                                if (data != null && !TextUtils.isEmpty(data.getGuaranteePath())) {
                                    // Cancellation is checked before each usable item, so a cancel
                                    // stops the work between images and nothing is clustered or
                                    // saved.
                                    if (isCancelled()) {
                                        DefaultLogger.w(TAG, "AnalyticGalleryFaceRequest cancel");
                                        return new AnalyticGalleryFaceResult(6);
                                    }
                                    // Only images are analysed here; other media types are dropped
                                    // silently and never reach items.
                                    if (data.isImage()) {
                                        if (!data.isValidAnalyticScene()) {
                                            DefaultLogger.w(TAG, "AnalyticGalleryFaceRequest input image width or height invalid, item: " + data.getId());
                                            continue;
                                        }
                                        // items is appended in the same order as analyticImage is
                                        // called. generateResult relies on that order to pair
                                        // output row i with items.get(i).
                                        items.add(data);
                                        algorithm.analyticImage(data.getGuaranteePath());
                                    }
                                } else {
                                    DefaultLogger.w(TAG, "AnalyticGalleryFaceRequest input invalid item:" + (data == null ? null : data.getId()));
                                }
                            }
                            // Loads the stored clusters with version 0 and a non-empty
                            // clusterCenter column; these become the previous state for
                            // incremental clustering.
                            List<FaceClusterInfo> query = GalleryEntityManager.getInstance().query(FaceClusterInfo.class, String.format(Locale.US,
                                    "%s=%d" + " AND %s IS NOT NULL" +
                                            " AND %s != 'null' AND %s != '' ", "version", 0,
                                    "clusterCenter", "clusterCenter",
                                    "clusterCenter"), null);
                            if (query != null) {
                                clusterInfos = new ArrayList<>(query);
                            }
                            FaceCluster.ClusterOutput clusterOutput;
                            // With no stored clusters, all analysed faces are clustered from
                            // scratch.
                            if (!BaseMiscUtil.isValid(clusterInfos)) {
                                clusterOutput = algorithm.runAllCluster();
                                DefaultLogger.i(TAG, "runAllCluster");
                            } else {
                                // Sized for every stored cluster, but only the first count slots
                                // are filled. Clusters whose center cannot be recovered are
                                // skipped, so the array is trimmed with Arrays.copyOf before use.
                                FaceCluster.FaceClusterNode[] preClusterNodes = new FaceCluster.FaceClusterNode[clusterInfos.size()];
                                int count = 0;
                                // Collects the cluster records in the same order as their nodes
                                // enter preClusterNodes, so cluster index k in the output refers
                                // to usedInfos.get(k).
                                ArrayList<FaceClusterInfo> usedInfos = new ArrayList<>(clusterInfos.size());
                                for (int i = 0; i < preClusterNodes.length; i++) {
                                    FaceClusterInfo clusterInfo = clusterInfos.get(i);
                                    FaceCluster.FaceSubClusterNode[] preNode = clusterInfo.getClusterCenter();
                                    // An empty center in the record falls back to the compressed
                                    // center file. If there is no file, or the file yields no
                                    // nodes, that cluster takes no part in this run.
                                    if (preNode == null || preNode.length == 0) {
                                        boolean fileExists = ClusterCenterCompressUtil.Companion.isFileExists(clusterInfo.getClusterId());
                                        DefaultLogger.fd(TAG, "clusterCenter is empty " + clusterInfo.getClusterId() + " center file exist :"+ fileExists, false);
                                        //clusterCenter 被清空的，从压缩文件读取
                                        if (fileExists) {
                                            preNode = ClusterCenterCompressUtil.Companion.formatClusterCenter(clusterInfo.getClusterId(), "LOCAL_RESULT");
                                            if (preNode != null && preNode.length > 0) {
                                                clusterInfo.setClusterCenter(preNode);
                                            } else {
                                                DefaultLogger.w(TAG, "read file failed" + clusterInfo.getClusterId());
                                                continue;
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                    // count and usedInfos grow together, so node position and
                                    // record position stay aligned. For example, with 3 stored
                                    // clusters where the second has no center or file, count ends
                                    // at 2 and usedInfos holds the first and third.
                                    FaceCluster.FaceClusterNode faceClusterNode = algorithm.getFaceClusterNode(preNode);
                                    preClusterNodes[count++] = faceClusterNode;
                                    usedInfos.add(clusterInfo);
                                }
                                // Output clusters pair by position with the clusters whose
                                // centers go in, so only those stay in clusterInfos.
                                clusterInfos = usedInfos;
                                // Every stored cluster was skipped, so this falls back to full
                                // clustering just as if none were stored.
                                if (count == 0) {
                                    clusterOutput = algorithm.runAllCluster();
                                    DefaultLogger.w(TAG, "runAllCluster");
                                } else {
                                    clusterOutput = algorithm.runIncrementCluster(Arrays.copyOf(preClusterNodes, count));
                                    DefaultLogger.w(TAG, "runIncrementCluster");
                                }
                            }
                            // items, not the raw input, is passed, so output rows line up with the
                            // images actually analysed.
                            result = generateResult(clusterOutput, items, clusterInfos);
                        } catch (Exception e) {
                            // An exception leaves result null, and the method then returns code 7.
                            e.printStackTrace();
                        } finally {
                            // Runs even on exceptions, so the next locked caller gets a fresh
                            // algorithm from the factory.
                            AlgorithmFactroy.releaseAlgorithmByFlag(64);
                        }
                    }
                } else {
                    DefaultLogger.d(TAG, "Load library %s failed", "ALGORITHM_ANALYTIC_FACE");
                    return new AnalyticGalleryFaceResult(2);
                }
                return result == null ? new AnalyticGalleryFaceResult(7) : result;
            }
        }
        // Reached only for input that BaseMiscUtil.isValid rejects.
        return null;
    }

    /**
     * Turns the positional clustering output into domain objects. out1 holds the cluster centers,
     * out2 holds the face nodes per input item, and out_event holds the event nodes per input
     * item. Row i of out2 and out_event belongs to mediaFeatures.get(i). A null output gives code
     * 1 without touching any item.
     */
    public final AnalyticGalleryFaceResult generateResult(FaceCluster.ClusterOutput output, List<MediaFeatureItem> mediaFeatures, List<FaceClusterInfo> existInfos) {
        if(output==null){
            return new AnalyticGalleryFaceResult(1);
        }
        FaceCluster.FaceNode[][] faceNodesArray = output.out2;
        FaceCluster.EventNode[][] eventNodes = output.out_event;
        FaceCluster.FaceClusterNode[] newClusterNodes = output.out1;
        List<FaceInfo> faceInfoList;
        List<PeopleEvent> peopleEventList;
        // Shared base for every generateId call in this pass, so each new id gets a nanosecond
        // offset within this run.
        long start = System.nanoTime();

        // existInfos is updated in place and grown; the caller's list becomes the full cluster
        // list of the result.
        List<FaceClusterInfo> clusterInfos = existInfos == null ? new ArrayList<>() : existInfos;
        if (newClusterNodes != null) {
            for (int i = 0; i < newClusterNodes.length; i++) {
                // Output cluster i replaces the center of existing cluster i, and extra outputs
                // become new clusters. For example, with 3 existing and 5 output clusters, indices
                // 0 to 2 are updated and clusters 3 and 4 are created with fresh ids.
                if (i < clusterInfos.size()) {
                    FaceClusterInfo clusterInfo = clusterInfos.get(i);
                    clusterInfo.setClusterCenter(newClusterNodes[i].subcluster_list);
                    clusterInfo.setOpSource(0);
                } else {
                    FaceClusterInfo newClusterInfo = new FaceClusterInfo(generateId(start), newClusterNodes[i].subcluster_list);
                    newClusterInfo.setOpSource(0);
                    clusterInfos.add(newClusterInfo);
                }
            }
        }
        // Without face rows, items keep whatever face and event results they had, but the result
        // and the save still go ahead.
        if (faceNodesArray != null) {
            int i = 0;
            // i counts output rows, so the item at position i is paired with faceNodesArray[i] and
            // eventNodes[i].
            for (MediaFeatureItem item : mediaFeatures) {
                if (i < faceNodesArray.length) {
                    FaceCluster.FaceNode[] faceNodes = faceNodesArray[i];
                    FaceCluster.EventNode[] eventNode = eventNodes[i];
                    String fileId = item.getGuaranteePath();
                    int mediaType = item.isVideo() ? 1 : 0;
                    if (faceNodes != null && faceNodes.length > 0) {
                        faceInfoList = null;
                        for (int j = 0; j < faceNodes.length; j++) {
                            // A face node counts only if it names this item's path and has at
                            // least one frame time; other nodes are skipped.
                            if (faceNodes[j] == null || !TextUtils.equals(faceNodes[j].file_id, fileId) || faceNodes[j].frame_time == null || faceNodes[j].frame_time.length == 0) {
                                DefaultLogger.d(TAG, "face result do not match");
                                continue;
                            }
                            // Created lazily, so if every node is skipped the item's face result
                            // is set to null rather than an empty list.
                            if (faceInfoList == null) {
                                faceInfoList = new ArrayList<>(faceNodes.length);
                            }
                            FaceInfo faceInfo = new FaceInfo(item.getMediaId(), generateId(start), mediaType);
                            // Images read every per-frame array at index 0; videos read at the key
                            // face index, and their start and end times come from the first and
                            // last frame times.
                            int index = item.isVideo() ? faceNodes[j].key_face_idx : 0;
                            if (item.isVideo()) {
                                faceInfo.setStartTime(faceNodes[j].frame_time[0]);
                                faceInfo.setEndTime(faceNodes[j].frame_time[faceNodes[j].frame_time.length - 1]);
                                faceInfo.setKeyFaceFrameIndex(faceNodes[j].frame_index[index]);
                            }
                            faceInfo.mImageServerId = item.getServerId();
                            faceInfo.setKeyPoint(faceNodes[j].key_point[index]);
                            faceInfo.setAangle(faceNodes[j].angle[index]);
                            faceInfo.setConfidence(faceNodes[j].confidence[index]);
                            faceInfo.setAge(faceNodes[j].age);
                            faceInfo.setSmile(faceNodes[j].smile[index]);
                            faceInfo.setFacePos(faceNodes[j].x1[index], faceNodes[j].y1[index], faceNodes[j].x2[index], faceNodes[j].y2[index]);
                            faceInfo.setGender(faceNodes[j].gender);
                            faceInfo.setGenderProb(faceNodes[j].gender_prob);
                            // cluster_id indexes the combined clusterInfos list built above. Ids
                            // out of that range leave the face without a group id.
                            if (faceNodes[j].cluster_id >= 0 && faceNodes[j].cluster_id < clusterInfos.size()) {
                                long clusterId = clusterInfos.get(faceNodes[j].cluster_id).getClusterId();
                                faceInfo.setGroupId(clusterId);
                                faceInfo.mOriginGroupId = String.valueOf(clusterId);
                            }
                            // Membership uses FaceInfo.equals, so faces that compare equal within
                            // one item are kept once.
                            if (!faceInfoList.contains(faceInfo)) {
                                faceInfoList.add(faceInfo);
                            }
                        }
                        item.setFaceResult(faceInfoList);
                    } else {
                        // When no faces are detected, the item gets a single placeholder FaceInfo
                        // with id and group id both -1, so the empty result still has an entry.
                        faceInfoList = new ArrayList<>(1);
                        FaceInfo faceInfo = new FaceInfo(item.getMediaId(), -1, mediaType);
                        faceInfo.setGroupId(-1);
                        if (!faceInfoList.contains(faceInfo)) {
                            faceInfoList.add(faceInfo);
                        }
                        item.setFaceResult(faceInfoList);
                    }

                    // When event nodes are null or empty, the item's event result is left
                    // untouched.
                    if (eventNode != null && eventNode.length > 0) {
                        peopleEventList = new ArrayList<>(eventNode.length);
                        for (int j = 0; j < eventNode.length; j++) {
                            if (eventNode[j] == null || !TextUtils.equals(eventNode[j].file_id, fileId)) {
                                DefaultLogger.d(TAG, "event result do not match");
                                continue;
                            }
                            PeopleEvent event = new PeopleEvent(item.getMediaId(), mediaType, eventNode[j].event_type);
                            event.setStartTime(eventNode[j].start_time);
                            event.setEndTime(eventNode[j].end_time);
                            if (eventNode[j].cluster_id_list != null) {
                                List<Long> clusterIdList = new ArrayList<>(eventNode[j].cluster_id_list.length);
                                for (int k = 0; k < eventNode[j].cluster_id_list.length; k++) {
                                    if (eventNode[j].cluster_id_list[k] >= 0 && eventNode[j].cluster_id_list[k] < clusterInfos.size()) {
                                        clusterIdList.add(clusterInfos.get(eventNode[j].cluster_id_list[k]).getClusterId());
                                    }
                                }
                                // The people count covers every listed cluster index, while the
                                // people list keeps only indices in range. For example, [0, 7]
                                // with 3 clusters gives a count of 2 and a list with one cluster
                                // id.
                                event.setPeopleCount(eventNode[j].cluster_id_list.length);
                                event.setPeopleList(TextUtils.join(",", clusterIdList));
                            }
                            peopleEventList.add(event);
                        }
                        item.setPeopleEventResult(peopleEventList);
                    }
                    i++;
                } else {
                    DefaultLogger.d(TAG, "faceNodesOutput do not match");
                    // More items than output rows: the rest of the items are left unchanged.
                    break;
                }
            }
        } else {
            DefaultLogger.d(TAG, "faceNodesOutput empty");
        }
        AnalyticGalleryFaceResult res = new AnalyticGalleryFaceResult(mediaFeatures, clusterInfos);
        // See mIsNeedSaveResult: either save now, or arm the flag so the caller's onSaveResult
        // call saves this result.
        if (mIsNeedSaveResult) {
            onSaveResult(res);
        } else {
            mIsNeedSaveResult = true;
        }
        return res;
    }

    /**
     * Packs wall-clock milliseconds with the nanoseconds elapsed since base, modulo one million.
     * For example, at 1,000 ms and 2,500,123 ns elapsed this gives 1,000 × 1,000,000 + 500,123 =
     * 1,000,500,123.
     */
    public final long generateId(long base) {
        return System.currentTimeMillis() * 1000000 + (System.nanoTime() - base) % 1000000;
    }

    /**
     * Writes one result, only if the flag is set and the result has code 0 and valid face items.
     * Inside one transaction it flags faces, replaces the old face and event rows of these media,
     * inserts the new ones, and updates or inserts the clusters. An exception is logged and commit
     * is skipped.
     */
    @Override
    public void onSaveResult(AnalyticGalleryFaceResult result) {
        if (!mIsNeedSaveResult) {
            return;
        }
        // Cleared before any write, so a repeat call or a failed save does not write again.
        mIsNeedSaveResult = false;
        if (result != null && BaseMiscUtil.isValid(result.getFaceResult()) &&
                result.getResultCode() == 0) {
            List<FaceClusterInfo> clusterInfo = result.getClusterInfo();
            List<MediaFeatureItem> faceResult = result.getFaceResult();
            GalleryEntityManager db = GalleryEntityManager.getInstance();
            EntityTransaction transaction =  GalleryLiteEntityManager.getInstance().getTransaction();
            long start = System.currentTimeMillis();
            transaction.begin();
            try {
                // A set, so each media id appears once in the delete clauses.
                Set<Long> idList = new HashSet<>();
                List<PeopleEvent> peopleEvents = new ArrayList<>();
                List<FaceInfo> faceInfos = new ArrayList<>();
                for (MediaFeatureItem item : faceResult) {
                    idList.add(item.getMediaId());
                    if (BaseMiscUtil.isValid(item.getFaceResult())) {
                        faceInfos.addAll(item.getFaceResult());
                    }
                    if (BaseMiscUtil.isValid(item.getPeopleEventResult())) {
                        peopleEvents.addAll(item.getPeopleEventResult());
                    }
                }
                // Must run before insertData so the local flags it sets are stored with the new
                // rows.
                handleFaceData(faceInfos);
                // Removes only the old faces of these media that sit in clusters of this result;
                // their replacements are inserted below. All people events of these media are
                // removed, since the events are rebuilt.
                if (BaseMiscUtil.isValid(idList)) {
                    List<String> clusterIds = clusterInfo.stream().map(info -> {
                        return "\"" + info.getClusterId() + "\"";
                    }).collect(Collectors.toList());
                    db.delete(FaceInfo.class, String.format(Locale.US,
                            "%s IN (%s) AND %s IN (%s) ",
                            "mediaId", TextUtils.join(",", idList),
                            "groupId", TextUtils.join(",", clusterIds)), null);

                    db.delete(PeopleEvent.class, String.format(Locale.US,
                            "%s IN (%s)",
                            "mediaId", TextUtils.join(",", idList)), null);
                }
                // Rows are inserted one at a time; an insert exception aborts the whole save
                // before commit.
                insertData(db, faceInfos);
                insertData(db, peopleEvents);
                if (BaseMiscUtil.isValid(clusterInfo)) {
                    String.format(Locale.US,
                            "%s=%d" + " AND %s IS NOT NULL" +
                                    " AND %s != 'null'",
                            "version", 0,
                            "clusterCenter", "clusterCenter");
                    long now = System.currentTimeMillis();
                    clusterInfo.forEach(info -> {
                        // Clusters linked to a server id are flagged 128 unless their flag is
                        // already 32. Every cluster gets the same modify time.
                        if (!TextUtils.isEmpty(info.getServerClusterId()) && info.getLocalFlag() != 32) {
                            info.setLocalFlag(128);
                        }
                        info.setModifyTime(now);
                    });
                    List<FaceClusterInfo> updateClusters = new ArrayList<>();
                    // An update count above zero marks a row that already exists; the remaining
                    // clusters are treated as new.
                    for (FaceClusterInfo info : clusterInfo) {
                        long update = db.update(info);
                        if (update > 0) {
                            updateClusters.add(info);
                        }
                    }
                    int preCount = clusterInfo.size();
                    DefaultLogger.w(TAG, "update cluster count is " + updateClusters.size());
                    // Changes the result's own cluster list, which afterwards holds only the newly
                    // inserted clusters.
                    clusterInfo.removeAll(updateClusters);
                    if (!clusterInfo.isEmpty()) {
                        DefaultLogger.w(TAG, "new cluster count is " + clusterInfo.size());
                        insertData(db, clusterInfo);
                        // 聚类成功 点位
                        TrackReportUtil.trackClusterDBCount(preCount, "403.142.0.1.43226");
                    }
                    // Reset only when the result has clusters, within the transaction body.
                    GalleryPreferences.Face.setResetFaceTimeWhenFeatureLoad(0L);
                }
                transaction.commit();
            } catch (Exception e) {
                DefaultLogger.e(TAG, "save face error: " + e.getMessage());
            } finally {
                // Always ends the transaction, whether commit ran or an exception skipped it.
                transaction.end();
            }
            long end = System.currentTimeMillis();
            // Saves that take longer than one second are logged through fi instead of i.
            if (end - start > 1000) {
                DefaultLogger.fi(TAG, "save face info cost: " + (end - start));
            } else {
                DefaultLogger.i(TAG, "save face info cost: " + (end - start));
            }
        }
    }

    /**
     * Inserts each entity on its own; return values are not checked.
     */
    public final void insertData(GalleryEntityManager db, Collection<? extends Entity> collection) {
        for (Entity entity : collection) {
            db.insert(entity);
        }
    }

    /**
     * Sets local flag 1 on incoming faces whose group is a cluster with a server cluster id. Faces
     * equal to a row matched by the query below are left unflagged. Does nothing when no such
     * cluster exists.
     */
    public final void handleFaceData(List<FaceInfo> faceInfoList) {
        Collection<FaceClusterInfo> faceClusterInfos = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("serverClusterId IS NOT NULL", null, null, null, null);
        if (!BaseMiscUtil.isValid(faceClusterInfos)) {
            return;
        }
        // Selects the stored faces whose group is a server-linked cluster that already has faces
        // and whose local flag is null or not 8.
        List<FaceInfo> deletedFace = GalleryEntityManager.getInstance().query(FaceInfo.class, "groupId IN (" +
                "     SELECT clusterId" +
                "     FROM FaceClusterInfo" +
                "     WHERE serverClusterId IS NOT NULL" +
                "     AND clusterId IN (" +
                "         SELECT groupId" +
                "         FROM FaceInfo" +
                "         GROUP BY groupId" +
                "     )" +
                "     AND (localFlag is NULL OR localFlag != 8))", null);
        List<Long> clusterIds = faceClusterInfos.stream().map(FaceClusterInfo::getClusterId).collect(Collectors.toList());

        // A hash set so each group-id check is constant time.
        Set<Long> sets = new HashSet<>(clusterIds);
        // With no matching stored faces, every incoming face in a server-linked cluster is
        // flagged.
        if (!BaseMiscUtil.isValid(deletedFace)) {
            faceInfoList.forEach(info -> {
                if (sets.contains(info.mGroupId)) {
                    info.setLocalFlag(1);
                }
            });
        } else {
            // Matching uses FaceInfo equals and hashCode, so an incoming face that equals a stored
            // row keeps its flag unchanged.
            Set<FaceInfo> faceInfoSet = new HashSet<>(deletedFace);
            faceInfoList.forEach(info -> {
                if (!faceInfoSet.contains(info)) {
                    if (sets.contains(info.mGroupId)) {
                        info.setLocalFlag(1);
                    }
                }
            });
        }
    }
}
