/*
 * Wraps one process-wide FaceCluster native engine that detects faces in images and clusters them.
 * When AiCoreSupportHelper reports AI core face support, similarity, merging and cluster-node
 * building go to FaceClusterManager instead. The engine and its initialized flag are static, so
 * all instances share them, and every access locks on the class object. onInitAlgorithm must run
 * first to create the engine. checkInit then runs construct and initCluster once, and each
 * operation calls checkInit before touching the engine. clearAlgorithm tears down in reverse order
 * and clears the flag, so a later checkInit rebuilds the native state on the same object.
 */
package com.miui.gallery.assistant.algorithm;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.library.LibraryUtils;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.face.FaceClusterManager;
import com.xiaomi.facecluster.FaceCluster;

/**
 * 人脸分析算法
 */
public class AnalyticFaceAlgorithm extends Algorithm {
    /**
     * Shared by all instances; it is created only in onInitAlgorithm and never set back to null,
     * so after clearAlgorithm the same object is reconstructed.
     */
    public static FaceCluster sFaceAnalytic;
    /**
     * True only between a successful checkInit and the next clearAlgorithm; it is read and written
     * only while the class lock is held.
     */
    public static boolean sIsInited;

    public AnalyticFaceAlgorithm() {
        super(20251002L);
    }

    @Override
    public boolean onInitAlgorithm() {
        // Creating the engine here is what lets checkInit work; if checkInit runs before this,
        // construct is called on null, the exception is reported and false is returned.
        synchronized (AnalyticFaceAlgorithm.class) {
            if (sFaceAnalytic == null) {
                sFaceAnalytic = new FaceCluster();
            }
            return checkInit();
        }
    }

    /**
     * Returns true at once when already initialized; otherwise it constructs the engine and
     * initializes clustering with the app's library directory as the model path. The class lock is
     * reentrant, so callers already holding it can call this. Any exception is reported and false
     * returned with the flag still false, so the next call starts again from construct.
     */
    public final boolean checkInit() {
        synchronized (AnalyticFaceAlgorithm.class) {
            if (sIsInited) {
                return true;
            }
            try {
                long start = System.currentTimeMillis();
                sFaceAnalytic.construct();
                DefaultLogger.d("AnalyticFaceAlgorithm", "construct, cost %d", System.currentTimeMillis() - start);

                start = System.currentTimeMillis();
                String libPath = LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext());
                // FaceParam is an inner class of FaceCluster, so it has to be created through the
                // engine instance.
                FaceCluster.FaceParam param = sFaceAnalytic.new FaceParam();
                param.model_path = libPath;
                DefaultLogger.d("AnalyticFaceAlgorithm", "library path: %s", libPath + "," + param.model_path);

                sFaceAnalytic.initCluster(param);
                DefaultLogger.d("AnalyticFaceAlgorithm", "initParams cost %d", System.currentTimeMillis() - start);

                // Set only after both construct and initCluster have succeeded.
                sIsInited = true;
                return true;
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return false;
    }

    /**
     * Returns the face nodes found in the image at path, or null when initialization fails or
     * processing throws; the exception is reported, not rethrown.
     */
    public FaceCluster.FaceNode[] analyticImage(String path) {
        FaceCluster.FaceNode[] faceNodes = null;
        synchronized (AnalyticFaceAlgorithm.class) {
            try {
                if (checkInit()) {
                    DefaultLogger.d("AnalyticFaceAlgorithm", "analyticImage start -> %s", path);
                    long start = System.currentTimeMillis();
                    faceNodes = sFaceAnalytic.processImage(path);
                    DefaultLogger.d("AnalyticFaceAlgorithm", "analyticImage %s, cost %d", path, System.currentTimeMillis() - start);
                }
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return faceNodes;
    }

    /**
     * Clusters incrementally against the given existing clusters; returns null when initialization
     * fails or the engine throws, and reports the exception.
     */
    public FaceCluster.ClusterOutput runIncrementCluster(FaceCluster.FaceClusterNode[] clusters) {
        FaceCluster.ClusterOutput clusterOutput = null;
        synchronized (AnalyticFaceAlgorithm.class) {
            try {
                if (checkInit()) {
                    DefaultLogger.d("AnalyticFaceAlgorithm", "runIncrementCluster start");
                    long start = System.currentTimeMillis();
                    clusterOutput = sFaceAnalytic.runIncrementCluster(clusters);
                    DefaultLogger.d("AnalyticFaceAlgorithm", "runIncrementCluster, cost %d", System.currentTimeMillis() - start);
                }
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return clusterOutput;
    }

    /**
     * Reclusters everything held by the engine, with the same null-on-failure handling as
     * runIncrementCluster.
     */
    public FaceCluster.ClusterOutput runAllCluster() {
        FaceCluster.ClusterOutput clusterOutput = null;
        synchronized (AnalyticFaceAlgorithm.class) {
            try {
                if (checkInit()) {
                    DefaultLogger.d("AnalyticFaceAlgorithm", "runAllCluster start");
                    long start = System.currentTimeMillis();
                    clusterOutput = sFaceAnalytic.runAllCluster();
                    DefaultLogger.d("AnalyticFaceAlgorithm", "runAllCluster, cost %d", System.currentTimeMillis() - start);
                }
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return clusterOutput;
    }

    /**
     * Returns 0 when initialization fails. The local engine must be initialized even when the AI
     * core path is taken. Nothing is caught here, so exceptions from either path reach the caller.
     */
    public float getClusterSimilarity(FaceCluster.FaceClusterNode[] two_cluster_node) {
        synchronized (AnalyticFaceAlgorithm.class) {
            if (!checkInit()) {
                return 0f;
            }

            if (AiCoreSupportHelper.INSTANCE.isAiCoreSupportFaceAlgo()) {
                // A new FaceClusterManager is built on each call; no manager is kept between
                // calls.
                FaceClusterManager faceClusterManager = new FaceClusterManager(GalleryApp.sGetAndroidContext());
                return faceClusterManager.getClusterSimilarity(two_cluster_node);
            } else {
                return sFaceAnalytic.getClusterSimilarity(two_cluster_node);
            }
        }
    }

    /**
     * Result codes: 2 when initialization fails; on the AI core path 1 when the manager returns no
     * nodes and 0 otherwise; on the local path whatever the engine returns. Only the local path is
     * given merge_cluster_node. Exceptions are not caught.
     */
    public int mergeTwoCluster(FaceCluster.FaceClusterNode two_cluster_node, FaceCluster.FaceClusterNode dst_merged_cluster_node, FaceCluster.FaceClusterNode merge_cluster_node) {
        int mergeCode = -1;
        synchronized (AnalyticFaceAlgorithm.class) {
            if (!checkInit()) {
                return 2;
            }
            if (AiCoreSupportHelper.INSTANCE.isAiCoreSupportFaceAlgo()) {
                FaceClusterManager faceClusterManager = new FaceClusterManager(GalleryApp.sGetAndroidContext());
                FaceCluster.FaceClusterNode[] faceClusterNodes = faceClusterManager.mergeTwoCluster(two_cluster_node, dst_merged_cluster_node);
                if (faceClusterNodes == null || faceClusterNodes.length <= 0) {
                    // Error: dst_merged_cluster_node is null or empty
                    DefaultLogger.w("AnalyticFaceAlgorithm", "mergeTwoCluster error dst_merged_cluster_node is null or empty");
                    mergeCode = 1;
                } else {
                    mergeCode = 0;
                    FaceCluster.FaceClusterNode algoResultCluster = faceClusterNodes[0];
                }
            } else {
                mergeCode = sFaceAnalytic.mergeTwoCluster(two_cluster_node, dst_merged_cluster_node, merge_cluster_node);
            }
        }
        return mergeCode;
    }

    /**
     * Builds a cluster node from sub-cluster nodes, through FaceClusterManager under AI core
     * support or locally as an engine inner FaceClusterNode; returns null on initialization
     * failure or any exception.
     */
    public FaceCluster.FaceClusterNode getFaceClusterNode(FaceCluster.FaceSubClusterNode[] faceSubClusterNodes) {
        FaceCluster.FaceClusterNode faceSubClusterNode = null;
        synchronized (AnalyticFaceAlgorithm.class) {
            try {
                if (checkInit()) {
                    if (AiCoreSupportHelper.INSTANCE.isAiCoreSupportFaceAlgo()) {
                        // This inner catch reports a manager failure and leaves the result null
                        // without reaching the outer handler, which covers the local path.
                        try {
                            FaceClusterManager faceClusterManager = new FaceClusterManager(GalleryApp.sGetAndroidContext());
                            faceSubClusterNode = faceClusterManager.getFaceClusterNode(faceSubClusterNodes);
                        } catch (Exception e) {
                            reportAlgorithmError(e);
                        }
                    } else {
                        faceSubClusterNode = sFaceAnalytic.new FaceClusterNode(faceSubClusterNodes);
                    }
                }
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return faceSubClusterNode;
    }

    @Override
    public boolean isForegroundUsed() {
        return true;
    }

    @Override
    public void onDestroyAlgorithm() {

    }

    @Override
    public void clearAlgorithm() {
        // Tears down in reverse of checkInit: destroyCluster undoes initCluster, then destruct
        // undoes construct. Nothing is done when not initialized, so a second call is a no-op.
        synchronized (AnalyticFaceAlgorithm.class) {
            try {
                if (sIsInited) {
                    long start = System.currentTimeMillis();
                    sFaceAnalytic.destroyCluster();
                    DefaultLogger.d("AnalyticFaceAlgorithm", "destroy cost %d", System.currentTimeMillis() - start);

                    start = System.currentTimeMillis();
                    sFaceAnalytic.destruct();
                    DefaultLogger.d("AnalyticFaceAlgorithm", "destruct cost %d", System.currentTimeMillis() - start);
                    sIsInited = false;
                }
            } catch (Throwable e) {
                DefaultLogger.e("AnalyticFaceAlgorithm", "clearAlgorithm exception " + e);
                reportAlgorithmError(e);
            }
        }
    }
}
