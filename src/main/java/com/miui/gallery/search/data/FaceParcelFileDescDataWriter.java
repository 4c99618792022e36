/*
 * Decodes a binary face-clustering result read from a file descriptor and saves it for a list of
 * media paths as face, people-event and cluster rows. writeData checks the incoming Bundle and
 * calls generateClusterOutput to parse the stream. It then looks up a feature item for each path
 * and hands everything to saveFaceResult, which writes the rows inside one transaction. The parsed
 * arrays are positional: out2 and out_event are matched to paths by their index in the paths list,
 * and out1 is matched to the cluster list loaded from AlgoUtils. The returned Bundle holds
 * "write_face_result" as "success" or "fail", plus a reason string or the list of paths that were
 * not stored.
 */
package com.miui.gallery.search.data;

import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.model.PeopleEvent;
import com.miui.gallery.assistant.utils.AlgoUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.GalleryLiteEntityManager;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.facecluster.FaceCluster;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Takes a Bundle with keys "pfd" and "paths" and returns a Bundle describing the outcome; each
 * early failure returns at once without touching the database.
 */
public class FaceParcelFileDescDataWriter extends IAlgoDataWriter<Bundle> {

    private static final String TAG = "AlgoWrite_Face";

    @Override
    public Bundle writeData(Bundle data) {
        // The executed flag is set before any input check, so it is set even when the call goes on
        // to return a failure.
        AlgoUtils.setFaceAlgoExecuted(true);
        Bundle result = new Bundle();
        if (data == null) {
            result.putString("write_face_result", "fail");
            result.putString("write_fail_reason", "reason_bundle_empty");
            return result;
        }
        // A missing "pfd" key, or a value that cannot be read as a ParcelFileDescriptor, leaves
        // this null and ends in reason_pfd_empty.
        ParcelFileDescriptor parcelFileDescriptor = data.containsKey("pfd") ?
                data.getParcelable("pfd", ParcelFileDescriptor.class) : null;
        if (parcelFileDescriptor == null) {
            DefaultLogger.w(TAG, "parcelFileDescriptor is null");
            result.putString("write_face_result", "fail");
            result.putString("write_fail_reason", "reason_pfd_empty");
            return result;
        }
        // When the key is absent, paths stays an empty list; the check below reports that case,
        // and a null list, as reason_paths_empty.
        ArrayList<String> paths = new ArrayList<>();
        if (data.containsKey("paths")) {
            paths = data.getStringArrayList("paths");
        }
        if (!BaseMiscUtil.isValid(paths)) {
            DefaultLogger.w(TAG, "paths is null");
            result.putString("write_face_result", "fail");
            result.putString("write_fail_reason", "reason_paths_empty");
            return result;
        }
        DefaultLogger.i(TAG, "paths.size is " + paths.size());
        // generateClusterOutput returns null on any read error and always closes the descriptor,
        // so every path is reported back as invalid here.
        FaceCluster.ClusterOutput clusterOutput = generateClusterOutput(parcelFileDescriptor);
        if (clusterOutput == null) {
            DefaultLogger.w(TAG, "generateClusterOutput is null");
            result.putString("write_face_result", "fail");
            result.putString("write_fail_reason", "reason_paths_invalid");
            result.putStringArrayList("invalid_paths", paths);
            return result;
        }
        DefaultLogger.w(TAG, "generateClusterOutput is paths.size = " + paths.size());
        // mediaIdList starts empty and is passed on to saveFaceResult, which uses whatever ids it
        // then holds to load the existing FaceInfo rows.
        ArrayList<Long> mediaIdList = new ArrayList<>();
        HashMap<String, MediaFeatureItem> mediaFeatureItem = AlgoUtils.getMediaFeatureListByPath(paths, mediaIdList);
        if (!BaseMiscUtil.isValid(mediaFeatureItem)) {
            DefaultLogger.w(TAG, "getMediaFeatureListByPath is null");
            result.putString("write_face_result", "fail");
            result.putString("write_fail_reason", "reason_paths_invalid");
            result.putStringArrayList("invalid_paths", paths);
            return result;
        }
        DefaultLogger.w(TAG, "generateClusterOutput mediaFeatureItems.size = " + mediaFeatureItem.size());
        // saveFaceResult returns the paths it could not store, so any non-empty list turns the
        // result into "fail" and is returned under "invalid_paths".
        ArrayList<String> invalidDataPaths = saveFaceResult(paths, mediaIdList, mediaFeatureItem, clusterOutput);
        result.putString("write_face_result", BaseMiscUtil.isValid(invalidDataPaths) ? "fail" : "success");
        if (BaseMiscUtil.isValid(invalidDataPaths)) {
            result.putStringArrayList("invalid_paths", invalidDataPaths);
        }
        return result;
    }

    /**
     * Builds FaceInfo and PeopleEvent objects for each path from its positional entry in out2 and
     * out_event, merges out1 into the known clusters, then replaces the stored rows in one
     * transaction. The return value lists paths with no feature item, or every path if the
     * transaction throws.
     */
    public ArrayList<String> saveFaceResult(List<String> localPath,
                                            List<Long> mediaIdList, HashMap<String, MediaFeatureItem> mediaFeatureItems, FaceCluster.ClusterOutput clusterOutput) {
        long startTime = System.currentTimeMillis();
        ArrayList<String> invalidDataPaths = new ArrayList<>();
        // The list is copied so that adding new clusters and the removeAll further down do not
        // change the list AlgoUtils returned; a null list becomes empty.
        List<FaceClusterInfo> clusterList = AlgoUtils.getFaceClusterInfoList();
        if (clusterList != null) {
            clusterList = new ArrayList<>(clusterList);
        }

        if (clusterList == null) {
            clusterList = new ArrayList<>();
        }
        DefaultLogger.i(TAG, "saveFaceResult clusterList.size:" + clusterList.size());
        FaceCluster.FaceClusterNode[] out1 = clusterOutput.out1;
        FaceCluster.FaceNode[][] out2 = clusterOutput.out2;
        FaceCluster.EventNode[][] outEvent = clusterOutput.out_event;
        ArrayList<MediaFeatureItem> items = new ArrayList<>();
        DefaultLogger.i(TAG, "saveFaceResult clusterNodes.size:" + out1.length + ",faceNodesOutput.length:" + out2.length + ",eventNodesOutput.length:" + outEvent.length);
        // A single nanoTime seed is passed to generateId for every new cluster id and face id
        // created in this call.
        long id = System.nanoTime();
        // Clusters are matched by position. With 3 stored clusters and an out1 of length 5,
        // entries 0 to 2 get new centers and entries 3 and 4 are created. Because of this, a face
        // node's cluster_id is an index into this merged list.
        for (int count = 0; count < out1.length; count++) {
            if (count < clusterList.size()) {
                clusterList.get(count).setClusterCenter(out1[count].subcluster_list);
                clusterList.get(count).setOpSource(0);
            } else {
                //无label的cluster标注为人物
                FaceClusterInfo clusterInfo = new FaceClusterInfo(AlgoUtils.generateId(id), out1[count].subcluster_list);
                clusterInfo.setClusterType("PEOPLE");
                clusterInfo.setOpSource(0);
                clusterList.add(clusterInfo);
            }
        }
        // Ids are quoted one by one, so mediaIdList [5, 9] gives the filter mediaId in ("5","9").
        Map<Long, List<FaceInfo>> faceMap = new HashMap<>();
        if (BaseMiscUtil.isValid(mediaIdList)) {
            String mediaFilter = "mediaId in (" + TextUtils.join(",", mediaIdList.stream().map((mediaId) -> {
                return "\"" + mediaId + "\"";
            }).collect(Collectors.toList())) + ")";
            String sql = "SELECT * FROM FaceInfo WHERE " + mediaFilter;
            Cursor c = null;
            try {
                c = GalleryEntityManager.getInstance().rawQuery(sql);
                if (c != null) {
                    // Existing faces are grouped by mediaId so that a face found again in the same
                    // group keeps its stored faceId. A query error is only logged, which leaves
                    // faceMap partial or empty, and the faces then keep their newly generated ids.
                    c.moveToFirst();
                    do {
                        FaceInfo info = FaceInfo.fromCursor(c);
                        if (info != null) {
                            if (faceMap.containsKey(info.getMediaId())) {
                                faceMap.get(info.getMediaId()).add(info);
                            } else {
                                List<FaceInfo> infos = new ArrayList<>();
                                infos.add(info);
                                faceMap.put(info.getMediaId(), infos);
                            }
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                DefaultLogger.w(TAG, "saveFaceResult exception " + e.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // i walks out2 and outEvent in step with localPath and advances for every path, including
        // paths without an item. When out2 runs out, the loop stops, and the remaining paths are
        // neither saved nor added to invalidDataPaths.
        int i = 0;
        for (String nextPath : localPath) {
            ArrayList<FaceInfo> faceInfos;
            if (i >= out2.length) {
                DefaultLogger.d(TAG, "faceNodesOutput do not match");
                break;
            }
            DefaultLogger.d(TAG, "saveFaceResult path:" + nextPath);
            MediaFeatureItem item = mediaFeatureItems.get(nextPath);
            // A path with no feature item cannot be stored, so it is reported back as invalid.
            if (item == null) {
                DefaultLogger.d(TAG, "saveFaceResult item is null");
                invalidDataPaths.add(nextPath);
                i++;
            } else {
                items.add(item);
                int isVideo = item.isVideo() ? 1 : 0;
                FaceCluster.FaceNode[] faceNodes = out2[i];
                FaceCluster.EventNode[] eventNodes = outEvent[i];
                // With no face nodes, the media gets one placeholder FaceInfo whose id argument
                // and group id are both -1, so it still produces a row.
                if (faceNodes == null || faceNodes.length <= 0) {
                    faceInfos = new ArrayList<>(1);
                    FaceInfo faceInfo = new FaceInfo(item.getMediaId(), -1L, isVideo);
                    faceInfo.setGroupId(-1L);
                    if (!faceInfos.contains(faceInfo)) {
                        faceInfos.add(faceInfo);
                    }
                    item.setFaceResult(faceInfos);
                } else {
                    DefaultLogger.d(TAG, "saveFaceResult faceNodes.length:" + faceNodes.length);
                    List<FaceInfo> nodeFaceInfos = null;
                    int nodeIndex = 0;
                    while (nodeIndex < faceNodes.length) {
                        FaceCluster.FaceNode faceNode = faceNodes[nodeIndex];
                        // A node is used only if its file_id equals this path and it has at least
                        // one frame time; any other node is logged and skipped.
                        if (faceNode != null && TextUtils.equals(faceNode.file_id, nextPath) && faceNode.frame_time != null && faceNode.frame_time.length != 0) {
                            if (nodeFaceInfos == null) {
                                nodeFaceInfos = new ArrayList<>(faceNodes.length);
                            }
                            FaceInfo faceInfo = new FaceInfo(item.getMediaId(), AlgoUtils.generateId(id), isVideo);
                            // kff picks the entry in the per-frame arrays. For a video with
                            // key_face_idx 2, angle[2], x1[2] and the other arrays are read at
                            // index 2, and the time span runs from frame_time[0] to the last
                            // frame_time. An image always uses index 0.
                            int kff = item.isVideo() ? faceNode.key_face_idx : 0;
                            if (item.isVideo()) {
                                faceInfo.setStartTime(faceNode.frame_time[0]);
                                faceInfo.setEndTime(faceNode.frame_time[faceNode.frame_time.length - 1]);
                                faceInfo.setKeyFaceFrameIndex(faceNode.frame_index[kff]);
                            }
                            faceInfo.setFaceType("PEOPLE");
                            faceInfo.mImageServerId = item.getServerId();
                            faceInfo.setKeyPoint(faceNode.key_point[kff]);
                            faceInfo.setAangle(faceNode.angle[kff]);
                            faceInfo.setConfidence(faceNode.confidence[kff]);
                            faceInfo.setAge(faceNode.age);
                            faceInfo.setSmile(faceNode.smile[kff]);
                            faceInfo.setFacePos(faceNode.x1[kff], faceNode.y1[kff], faceNode.x2[kff], faceNode.y2[kff]);
                            faceInfo.setGender(faceNode.gender);
                            faceInfo.setGenderProb(faceNode.gender_prob);
                            DefaultLogger.d(TAG, "saveFaceResult faceNode.cluster_id:" + faceNode.cluster_id + "," + clusterList.size());
                            // cluster_id is an index into clusterList. An out-of-range value
                            // leaves the group id unset, and the face then keeps its generated id,
                            // because the faceId reuse below depends on having a group.
                            if (faceNode.cluster_id >= 0 && faceNode.cluster_id < clusterList.size()) {
                                long groupId = clusterList.get(faceNode.cluster_id).getClusterId();
                                DefaultLogger.d(TAG, "saveFaceResult clusterId/groupId:" + groupId);
                                faceInfo.setGroupId(groupId);
                                faceInfo.mOriginGroupId = String.valueOf(groupId);
                                if (BaseMiscUtil.isValid(faceMap) && faceMap.containsKey(faceInfo.getMediaId())) {
                                    // The first stored face of the same media with the same group
                                    // id gives up its faceId, so a later insert can replace that
                                    // row rather than add a new one.
                                    List<FaceInfo> knownFaceInfos = faceMap.get(faceInfo.getMediaId());
                                    if (BaseMiscUtil.isValid(knownFaceInfos)) {
                                        for (FaceInfo knownFaceInfo : knownFaceInfos) {
                                            if (knownFaceInfo.getGroupId() == groupId) {
                                                faceInfo.setFaceId(knownFaceInfo.getFaceId());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Duplicates, as judged by FaceInfo.equals, are dropped.
                            if (!nodeFaceInfos.contains(faceInfo)) {
                                nodeFaceInfos.add(faceInfo);
                            }
                        } else {
                            DefaultLogger.d(TAG, "face result do not match");
                        }
                        nodeIndex++;
                    }
                    // nodeFaceInfos stays null when no node matched this path; the collection step
                    // below skips items with no face result.
                    item.setFaceResult(nodeFaceInfos);
                }
                // If there are no event nodes, no event result is set for the item, but its old
                // PeopleEvent rows are still deleted below.
                if (eventNodes != null && eventNodes.length > 0) {
                    List<PeopleEvent> peopleList = new ArrayList<>(eventNodes.length);
                    for (int j = 0; j < eventNodes.length; j++) {
                        FaceCluster.EventNode node = eventNodes[j];
                        if (node != null && TextUtils.equals(node.file_id, nextPath)) {
                            PeopleEvent event = new PeopleEvent(item.getMediaId(), isVideo, node.event_type);
                            event.setStartTime(node.start_time);
                            event.setEndTime(node.end_time);
                            if (node.cluster_id_list != null) {
                                List<Long> ids = new ArrayList<>(node.cluster_id_list.length);
                                for (int k = 0; k < node.cluster_id_list.length; k++) {
                                    if (node.cluster_id_list[k] >= 0 && node.cluster_id_list[k] < clusterList.size()) {
                                        ids.add(clusterList.get(node.cluster_id_list[k]).getClusterId());
                                    }
                                }
                                // The people count is the full length of the list, while only
                                // in-range indexes are turned into cluster ids. For example, [0,
                                // 7] with 5 clusters gives a count of 2 but lists only the id of
                                // cluster 0.
                                event.setPeopleCount(node.cluster_id_list.length);
                                event.setPeopleList(TextUtils.join(",", ids));
                            }
                            peopleList.add(event);
                        } else {
                            DefaultLogger.d(TAG, "event result do not match");
                        }
                    }
                    item.setPeopleEventResult(peopleList);
                }
                i++;
            }
        }
        ArrayList<MediaFeatureItem> mediaFeatureItemResult = items;
        GalleryEntityManager manager = GalleryEntityManager.getInstance();
        EntityTransaction transaction = GalleryLiteEntityManager.getInstance().getTransaction();
        // All deletes, inserts and cluster writes run between begin and commit. On an exception,
        // commit is skipped, every input path is reported invalid, and end() still runs in the
        // finally block.
        transaction.begin();
        try {
            Set<Long> mediaIdSet = new HashSet<>();
            List<PeopleEvent> peopleEventList = new ArrayList<>();
            List<FaceInfo> faceInfoList = new ArrayList<>();
            for (MediaFeatureItem item : mediaFeatureItemResult) {
                mediaIdSet.add(item.getMediaId());
                if (BaseMiscUtil.isValid(item.getFaceResult())) {
                    faceInfoList.addAll(item.getFaceResult());
                }
                if (BaseMiscUtil.isValid(item.getPeopleEventResult())) {
                    peopleEventList.addAll(item.getPeopleEventResult());
                }
            }
            // Before the fresh rows are inserted, FaceInfo rows for these media are deleted only
            // where their groupId belongs to a cluster in clusterList. All PeopleEvent rows for
            // these media are deleted.
            if (BaseMiscUtil.isValid(mediaIdSet)) {
                List<String> oldGroups = clusterList.stream().map((clusterInfo) -> {
                    return "\"" + clusterInfo.getClusterId() + "\"";
                }).collect(Collectors.toList());
                manager.delete(FaceInfo.class, String.format(Locale.US, "%s IN (%s) AND %s IN (%s) ", "mediaId", TextUtils.join(",", mediaIdSet), "groupId", TextUtils.join(",", oldGroups)), null);
                manager.delete(PeopleEvent.class, String.format(Locale.US, "%s IN (%s)", "mediaId", TextUtils.join(",", mediaIdSet)), null);
            }
            AlgoUtils.insertData(manager, faceInfoList);
            AlgoUtils.insertData(manager, peopleEventList);
            if (BaseMiscUtil.isValid(clusterList)) {
                String whereClause = String.format(Locale.US, "%s=%d AND %s IS NOT NULL AND %s != 'null'", "version", Integer.valueOf(0), "clusterCenter", "clusterCenter");
                long serverTag = System.currentTimeMillis();
                // All clusters share one modify time. A cluster that has a server id and a local
                // flag other than 32 gets flag 128.
                clusterList.forEach(clusterInfo -> {
                    if (!TextUtils.isEmpty(clusterInfo.getServerClusterId()) && clusterInfo.getLocalFlag() != 32) {
                        clusterInfo.setLocalFlag(128);
                    }
                    clusterInfo.setModifyTime(serverTag);
                });
                List<FaceClusterInfo> updateList = new ArrayList<>();
                // update() is tried for every cluster. Those that affected a row are removed from
                // the list, and the rest are inserted as new clusters. The track call reports the
                // count taken before the removal.
                Iterator it = clusterList.iterator();
                while (it.hasNext()) {
                    FaceClusterInfo clusterInfo = (FaceClusterInfo) it.next();
                    if (manager.update(clusterInfo) > 0) {
                        updateList.add(clusterInfo);
                    }
                }
                int size = clusterList.size();
                DefaultLogger.w(TAG, "update cluster count is " + updateList.size());
                clusterList.removeAll(updateList);
                if (!clusterList.isEmpty()) {
                    DefaultLogger.w(TAG, "new cluster count is " + clusterList.size());
                    AlgoUtils.insertData(manager, clusterList);
                    TrackReportUtil.trackClusterDBCount(size, "403.142.0.1.43226");
                }
                // The preference is reset to 0 only when there were clusters to write, and inside
                // the transaction block.
                GalleryPreferences.Face.setResetFaceTimeWhenFeatureLoad(0L);
            }
            transaction.commit();
        } catch (Exception e) {
            DefaultLogger.e(TAG, "save face error: " + e.getMessage());
            invalidDataPaths.addAll(localPath);
        } finally {
            transaction.end();
            // The elapsed time is always logged, and a save over one second is also logged through
            // fi.
            long pastTime = System.currentTimeMillis() - startTime;
            DefaultLogger.i(TAG, "save face info cost: " + pastTime);
            if (pastTime > 1000) {
                DefaultLogger.fi(TAG, "save face info cost: " + pastTime);
            }
        }
        return invalidDataPaths;
    }

    /**
     * Reads the stream in a fixed order using DataInputStream's big-endian ints and floats. First
     * comes the cluster count, then for each cluster a subcluster count followed by id, float
     * count and floats for each subcluster. The face-node groups come next, then the event-node
     * groups. Any read failure, such as end of stream or a negative length, returns null, and the
     * descriptor is closed in finally in every case.
     */
    public FaceCluster.ClusterOutput generateClusterOutput(ParcelFileDescriptor pfd) {
        try {
            long start = System.currentTimeMillis();
            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
            DataInputStream dis = new DataInputStream(fis);
            FaceCluster face = new FaceCluster();
            int out1Length = dis.readInt();
            DefaultLogger.d(TAG, "generateClusterOutput out1Length:" + out1Length);
            FaceCluster.FaceClusterNode[] out1 = new FaceCluster.FaceClusterNode[out1Length];
            for (int i = 0; i < out1.length; i++) {
                int subclusterLength = dis.readInt();
                // A subcluster count of zero or less gives a cluster node with an empty subcluster
                // array, and nothing more is read for that cluster.
                if (subclusterLength > 0) {
                    FaceCluster.FaceSubClusterNode[] subclusterNodes = new FaceCluster.FaceSubClusterNode[subclusterLength];
                    for (int j = 0; j < subclusterNodes.length; j++) {
                        int clusterId = dis.readInt();
                        int algoLength = dis.readInt();
                        float[] algoSubCluster = new float[algoLength];
                        for (int k = 0; k < algoSubCluster.length; k++) {
                            algoSubCluster[k] = dis.readFloat();
                        }
                        FaceCluster.FaceSubClusterNode faceSubClusterNode = face.new FaceSubClusterNode(clusterId, algoSubCluster);
                        subclusterNodes[j] = faceSubClusterNode;
                    }
                    out1[i] = face.new FaceClusterNode(subclusterNodes);
                } else {
                    out1[i] = face.new FaceClusterNode(new FaceCluster.FaceSubClusterNode[0]);
                }
            }
            int out2Length = dis.readInt();
            DefaultLogger.d(TAG, "generateClusterOutput out2Length:" + out2Length);
            FaceCluster.FaceNode[][] out2 = new FaceCluster.FaceNode[out2Length][];
            for (int i = 0; i < out2.length; i++) {
                // Each group carries its own face count; a count of zero leaves an empty array at
                // that position, which saveFaceResult treats as a path with no faces.
                int faceLength = dis.readInt();
                out2[i] = new FaceCluster.FaceNode[faceLength];
                if (faceLength > 0) {
                    for (int j = 0; j < out2[i].length; j++) {
                        // The fields of a face node come in this exact order, with length-prefixed
                        // arrays and a readUTF string that has a two-byte length prefix. Reading a
                        // field out of order shifts every later value.
                        int frameIndexLength = dis.readInt();
                        int clusterId = dis.readInt();
                        String fileId = dis.readUTF();
                        float[] cx = readFloatArray(dis);
                        float[] cy = readFloatArray(dis);
                        float[] w = readFloatArray(dis);
                        float[] h = readFloatArray(dis);
                        float[] score = readFloatArray(dis);
                        int[] frameIndex = readIntArray(dis);
                        float[][] keyPoint = readFloat2DArray(dis);
                        float[][] faceAlgoFeature = readFloat2DArray(dis);
                        float[] faceFeatureScore = readFloatArray(dis);
                        int blurness = dis.readInt();
                        int gender = dis.readInt();
                        float genderProb = dis.readFloat();
                        int[] frameTime = readIntArray(dis);
                        int keyFaceIndex = dis.readInt();
                        // gender and genderProb are read before frameTime and keyFaceIndex but
                        // passed to the constructor after them, so the read order and the argument
                        // order must each be kept.
                        FaceCluster.FaceNode faceNode = face.new FaceNode(frameIndexLength, clusterId, fileId, cx, cy, w, h, score, frameIndex, keyPoint, faceAlgoFeature, faceFeatureScore, blurness, frameTime, keyFaceIndex, gender, genderProb);
                        out2[i][j] = faceNode;
                    }
                }
            }
            int outEventLength = dis.readInt();
            DefaultLogger.d(TAG, "generateClusterOutput outEventLength:" + outEventLength);
            FaceCluster.EventNode[][] outEventIds = new FaceCluster.EventNode[outEventLength][];
            for (int i = 0; i < outEventIds.length; i++) {
                int eventLength = dis.readInt();
                outEventIds[i] = new FaceCluster.EventNode[eventLength];
                if (eventLength > 0) {
                    for (int j = 0; j < outEventIds[i].length; j++) {
                        // An event record holds three ints, a readUTF file id, a length-prefixed
                        // int array, three floats and three more ints, in that order.
                        int semantic_fid = dis.readInt();
                        int event_type = dis.readInt();
                        String fileId = dis.readUTF();
                        int[] cluster_id_list = readIntArray(dis);
                        float start_time = dis.readFloat();
                        float end_time = dis.readFloat();
                        float confidence = dis.readFloat();
                        int sloc = dis.readInt();
                        int eloc = dis.readInt();
                        int version_code = dis.readInt();
                        FaceCluster.EventNode eventNode = face.new EventNode(semantic_fid, event_type, fileId, cluster_id_list, start_time, end_time, confidence, sloc, eloc, version_code);
                        outEventIds[i][j] = eventNode;
                    }
                }
            }
            // The descriptor is closed here and again in finally, so it is closed even when
            // parsing fails partway.
            fis.close();
            pfd.close();
            long cost = System.currentTimeMillis() - start;
            DefaultLogger.i(TAG, "generateClusterOutput costTime:" + cost);
            return face.new ClusterOutput(out1, out2, outEventIds);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads an int length followed by that many floats. A length of 0 gives an empty array, and a
     * negative length throws, which the caller turns into a null result.
     */
    public static float[] readFloatArray(DataInputStream dis) throws IOException {
        int length = dis.readInt();
        float[] array = new float[length];
        for (int i = 0; i < array.length; i++) {
            array[i] = dis.readFloat();
        }
        return array;
    }

    /**
     * Uses the same length-prefixed layout as readFloatArray, but with ints.
     */
    public static int[] readIntArray(DataInputStream dis) throws IOException {
        int length = dis.readInt();
        int[] array = new int[length];
        for (int i = 0; i < array.length; i++) {
            array[i] = dis.readInt();
        }
        return array;
    }

    /**
     * Reads an outer count followed by one length-prefixed float row per entry, so rows may differ
     * in length. For example, the values 2, 3, a, b, c, 1, d give [[a, b, c], [d]].
     */
    public static float[][] readFloat2DArray(DataInputStream dis) throws IOException {
        int length = dis.readInt();
        float[][] array = new float[length][];
        for (int i = 0; i < array.length; i++) {
            array[i] = readFloatArray(dis);
        }
        return array;
    }
}
