package com.miui.gallery.biz.journey.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The journey list page, opened as the home page's journey entry opens it (JourneyRouterUtil builds the intent of
 * the activity): it shows the journeys of the scanned photos, and a click on one opens that journey's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyCollectionListActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @Test
    public void listsTheJourneysAndAClickOpensTheJourney() throws Exception {
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230801_100000.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        JourneyCollections journey = new JourneyCollections();
        journey.setMLocalCollectionId("qingdao");
        journey.setMName("Qingdao");
        journey.setMStartTime(1690884000000L);
        journey.setMEndTime(1690884000000L + 86400000L);
        journey.setMCoverId(String.valueOf(harbour));
        journey.setMLocalStatus(0);
        JourneyMember first = new JourneyMember();
        first.setMLocalCollectionId("qingdao");
        first.setMMediaId(beach);
        first.setMLocalStatus(1);
        JourneyMember second = new JourneyMember();
        second.setMLocalCollectionId("qingdao");
        second.setMMediaId(harbour);
        second.setMLocalStatus(1);
        GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(journey, first, second));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JourneyCollectionListActivity.class);
        JourneyCollectionListActivity activity = Robolectric.buildActivity(JourneyCollectionListActivity.class,
                intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_journey_card);
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0
                || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("Qingdao",
                ((TextView) item.findViewById(R.id.tv_journey_album_item_location)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_journey_empty_container).getVisibility());

        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.miui.gallery.biz.journey.ui.detail.JourneyDetailActivity",
                started.getComponent().getClassName());
        assertEquals("qingdao",
                started.getBundleExtra("journey_collection_bundle").getString("journey_collection_id"));
    }
}
