/*
 * Tests face-cluster similarity and merging through the AI service. installAiService makes the
 * package manager list the service package with its SDK-code meta-data and maps its core service
 * component to the binder of a Robolectric-created service. The manager's calls block until the
 * main thread delivers the binding, so each runs through offMainThread while the test thread keeps
 * idling the main looper. Without the installed package, similarity comes back 0 and merge returns
 * null.
 */
package com.xiaomi.aicr.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.aiservice.core.AICoreService;
import com.xiaomi.facecluster.FaceCluster;
import com.xiaomi.facecluster.FaceCluster.FaceClusterNode;
import com.xiaomi.facecluster.FaceCluster.FaceSubClusterNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class FaceClusterManagerTest {
    /**
     * The node classes are inner classes of FaceCluster, so every node built below needs this
     * enclosing instance.
     */
    private final FaceCluster mFaceCluster = new FaceCluster();

    /** The AI service app as the SDK finds it: its package with the SDK version in its meta-data, and its bound core service. */
    private static void installAiService(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = AICoreService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AICoreService.PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads this meta-data string from the package; "102" is the value this test
        // supplies.
        info.applicationInfo.metaData.putString("ai_sdk_code", "102");
        shadowOf(app.getPackageManager()).installPackage(info);
        // Binding this component returns the binder that the service class gives from onBind(null)
        // after Robolectric has created it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(AICoreService.PACKAGE, AICoreService.class.getName()),
                Robolectric.setupService(AICoreService.class).onBind(null));
    }

    /** The SDK binds on a worker thread and waits for the main thread to deliver the connection. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            // Idles the main looper every 2 ms until the call finishes; without it the binding is
            // not delivered and the worker's wait is not released.
            while (!future.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(2);
            }
            // get() rethrows a failure inside the call wrapped in an ExecutionException.
            return future.get();
        } finally {
            // shutdown lets the single worker thread exit, so each call leaves no thread running.
            executor.shutdown();
        }
    }

    private FaceClusterNode node(FaceSubClusterNode... subClusters) {
        return mFaceCluster.new FaceClusterNode(subClusters);
    }

    private FaceSubClusterNode sub(int num, float... center) {
        return mFaceCluster.new FaceSubClusterNode(num, center);
    }

    /** Similarity and merge go as JSON through the Taiyi face-cluster ability to the AI service and come back parsed. */
    @Test
    public void clusterSimilarityAndMergeGoThroughTheAiService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installAiService(app);
        FaceClusterManager manager = new FaceClusterManager(app);
        // The first node has two one-face subclusters with centers (1, 0) and (0, 1); the second
        // has one two-face subcluster at (1, 0).
        FaceClusterNode first = node(sub(1, 1f, 0f), sub(1, 0f, 1f));
        FaceClusterNode second = node(sub(2, 1f, 0f));

        float similarity = offMainThread(() -> manager.getClusterSimilarity(new FaceClusterNode[]{first, second}));
        // sqrt(0.5) is about 0.70711, checked to within 1e-5.
        assertEquals(Math.sqrt(0.5), similarity, 1e-5);
        // The backend the manager picked for the call is checked by its exact class.
        assertEquals(TaiyiFace.class, manager.getApi().getClass());

        FaceClusterNode[] merged = offMainThread(() -> manager.mergeTwoCluster(first, second));
        assertEquals(1, merged.length);
        // The merge keeps all subclusters in order, 2 + 1 = 3: the first node's two, then the
        // second node's, whose count of 2 sits at index 2.
        assertEquals(3, merged[0].subcluster_list.length);
        assertEquals(2, merged[0].subcluster_list[2].cluster_num);
        // Index 1 is the first node's second subcluster, its center (0, 1) unchanged.
        assertArrayEquals(new float[]{0f, 1f}, merged[0].subcluster_list[1].cluster_center, 0f);
    }

    /** Without the AI service neither backend is supported: the manager answers no similarity and no merge. */
    @Test
    public void withoutTheAiServiceNothingIsMerged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is installed or bound in this test, so the package lookup finds no AI service.
        FaceClusterManager manager = new FaceClusterManager(app);
        FaceClusterNode first = node(sub(1, 1f, 0f));

        assertEquals(0f, offMainThread(() -> manager.getClusterSimilarity(new FaceClusterNode[]{first, first})), 0f);
        assertNull(offMainThread(() -> manager.mergeTwoCluster(first, first)));
    }
}
