/*
 * Seeds the database with two named people, Anna (cluster 100) and Ben (cluster 200), and one face
 * for each in two scanned photos. MergeOperation runs from a plain fragment so the intent it
 * starts can be captured. PeopleFaceMergeActivity is then built from that intent, so the page
 * receives exactly what the merge action sends. The test picks Ben in the list, presses merge,
 * waits for the page to finish, and checks the stored faces and Anna's cluster row.
 */
package com.miui.gallery.ui.renameface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.operation.MergeOperation;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.BaseFragment;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The merge page, opened by a person's merge action: it lists the other named people; picking one and "merge"
 * moves the person's faces to the one picked, removes the person and closes the page with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleFaceMergePageTest {
    /**
     * Resets the database and the entity manager before and after each test, so each test starts
     * from empty tables.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Inserts a cluster with a single sub-cluster node and the given name, then queries it back by
     * clusterId to return the row id the insert assigned. MergeOperation receives that row id, not
     * the cluster id.
     */
    private static long addPerson(long clusterId, String name) {
        FaceClusterInfo person = new FaceClusterInfo(clusterId, new FaceCluster.FaceSubClusterNode[]{
                new FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        person.setFaceName(name);
        GalleryEntityManager.getInstance().insert(person);
        return GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = ?",
                new String[]{String.valueOf(clusterId)}).get(0).getRowId();
    }

    @Test
    public void mergingAPersonMovesTheirFacesToThePersonPicked() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        long annaId = addPerson(100, "Anna");
        addPerson(200, "Ben");
        // Face 1 goes into the first photo under cluster 100 (Anna), and face 2 into the second
        // photo under cluster 200 (Ben).
        DataLayerTestSupport.addFace(1, first, 100);
        DataLayerTestSupport.addFace(2, second, 200);

        FragmentActivity personPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        personPage.getSupportFragmentManager().beginTransaction().add(fragment, "person").commitNow();
        // The arguments are Anna's row id, then "s100", "100" and her name. The started intent is
        // taken from the person page's recorded starts.
        new MergeOperation(fragment, String.valueOf(annaId), "s100", "100", "Anna", 0, null).doOperation();
        Intent intent = shadowOf(personPage).getNextStartedActivity();

        PeopleFaceMergeActivity activity = Robolectric.buildActivity(PeopleFaceMergeActivity.class, intent)
                .setup().get();
        RecyclerView list = activity.mDataView;
        // The list fills asynchronously. Once it has items, only Ben is expected, because the
        // person being merged is left out.
        ViewTestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring at 1080 wide and at most 1920 high, then laying out, gives the list real child
        // views, which the click below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View ben = list.getChildAt(0);
        assertEquals("Ben", ((TextView) ben.findViewById(R.id.name)).getText().toString());

        ben.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking Ben must enable the merge button.
        assertTrue(activity.mMergeBtn.isEnabled());
        activity.mMergeBtn.performClick();
        // The merge completes in the background. Waiting until the page is finishing lets the
        // result code and the rows be read.
        ViewTestSupport.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both faces are now in group 200: Ben's own face and the one moved from Anna.
        List<FaceInfo> faces = GalleryEntityManager.getInstance().query(FaceInfo.class, "groupId = ?",
                new String[]{"200"});
        assertEquals(2, faces.size());
        // Anna's cluster row still exists after the merge, with its local flag expected to be 8.
        assertEquals(8, GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = ?",
                new String[]{"100"}).get(0).getLocalFlag());
    }
}
