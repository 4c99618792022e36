/*
 * Tests the ignored people page through the same entry the app uses. Two people are inserted into
 * the entity manager and only one is marked ignored. IntentUtil then builds the page intent, which
 * must resolve in the manifest, and the real activity is started from it. The list must show only
 * the ignored person's name, and tapping it must start the person's page with their name and row
 * id. The database and entity manager are reset before and after each test.
 */
package com.miui.gallery.activity.facebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The ignored people's page as the featured page's entry opens it: the person that the user ignored shows there
 * under their name, the others don't; a tap opens the person's page.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnorePeoplePageTest {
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
     * The row id is read back by querying on clusterId. Each call here uses a distinct clusterId,
     * so get(0) is the row just inserted.
     */
    private static long addPerson(long clusterId, String name) {
        FaceClusterInfo person = DataLayerTestSupport.person(clusterId, name);
        GalleryEntityManager.getInstance().insert(person);
        return GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = " + clusterId, null)
                .get(0).getRowId();
    }

    @Test
    public void theIgnoredPersonShowsAndATapOpensTheirPage() throws Exception {
        addPerson(100, "Anna");
        long ida = addPerson(200, "Ida");
        // The person is ignored by entity row id, not by clusterId.
        FaceDataManager.safeIgnorePeopleByIds(Collections.singletonList(ida));

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntentUtil.gotoIgnorePeopleAlbumPage(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // resolveActivity returning non-null shows that the manifest declares an activity for the
        // intent the entry builds.
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));

        IgnorePeoplePageActivity activity = Robolectric.buildActivity(IgnorePeoplePageActivity.class, intent)
                .setup().visible().get();
        RecyclerView list = activity.findViewById(com.miui.gallery.R.id.recycler_view);
        // A single child shows that Anna, who was not ignored, is left out.
        ViewTestSupport.idleUntil(() -> list.getChildCount() == 1);
        // Each list item is itself a TextView holding the person's name, so the child is cast
        // directly.
        TextView name = (TextView) list.getChildAt(0);
        assertEquals("Ida", name.getText().toString());

        name.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals("Ida", detail.getStringExtra("album_name"));
        // The detail page receives the entity row id returned by addPerson, not the clusterId 200.
        assertEquals(ida, detail.getLongExtra(GalleryIntent.EXTRA_LOCAL_ID_OF_ALBUM, -1));
    }
}
