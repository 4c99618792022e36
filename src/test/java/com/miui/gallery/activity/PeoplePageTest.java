/*
 * Checks the people page against a real database seeded through DataLayerTestSupport: photos are
 * scanned, face clusters are inserted as people, and faces tie photos to clusters. The first test
 * reaches PeoplePageActivity through IntentUtil and package resolution. It polls the main looper
 * until the list adapter holds enough rows, lays the list out at a fixed size, reads the names off
 * the cells and taps one. The second test drives PeoplePageViewModel directly, racing queued
 * updates on the work thread against title changes on the main thread, and compares the row shapes
 * before and after.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.PeopleFeatureDataManager;
import com.miui.gallery.people.PeoplePageViewModel;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The people page, opened by its action as the app opens it: the people that the faces were clustered into, the one
 * with the most faces first, each under their name; a removed person is not shown; a tap opens the person's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PeoplePageTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Resetting after each test as well as before it keeps this class's rows out of whatever runs
     * next in the same process.
     */
    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Inserts a FaceClusterInfo through the entity manager with localFlag stored as given, so a
     * test can add a person who must stay off the page (flag 8 below).
     */
    private static void addPerson(long clusterId, String name, int localFlag) {
        FaceClusterInfo person = DataLayerTestSupport.person(clusterId, name);
        person.setLocalFlag(localFlag);
        GalleryEntityManager.getInstance().insert(person);
    }

    /**
     * Depth-first walk that appends each TextView's text in child order, so a smaller index means
     * the text sits earlier in the view tree; other leaf views add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Picks the people list by type rather than by id, taking what ViewTestSupport.find returns
     * for the first RecyclerView under the given view.
     */
    private static RecyclerView findList(View view) {
        return ViewTestSupport.find(view, v -> v instanceof RecyclerView);
    }

    @Test
    public void thePeoplePageListsThePeopleAndATapOpensAPersonsPage() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        File third = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        // Anna gets two faces and Ben one, so a count-based order puts Anna ahead of Ben. Gone
        // carries flag 8 and is expected to be absent from the list.
        addPerson(100, "Ben", 0);
        addPerson(200, "Anna", 0);
        addPerson(300, "Gone", 8);
        DataLayerTestSupport.addFace(1, first, 100);
        DataLayerTestSupport.addFace(2, second, 200);
        DataLayerTestSupport.addFace(3, third, 200);
        DataLayerTestSupport.addFace(4, third, 300);
        // A person that the user ignored (as IgnoreOperation does) leaves the page; the featured page finds them.
        addPerson(400, "Ida", 0);
        DataLayerTestSupport.addFace(5, first, 400);
        // Checked before the ignore call so that the later assertTrue shows it was that call which
        // made the featured data see an ignored person.
        assertFalse(PeopleFeatureDataManager.hasIgnoredPeople(RuntimeEnvironment.getApplication()));
        // safeIgnorePeopleByIds takes row ids, not cluster ids, so the row of cluster 400 is
        // queried first and its row id is passed.
        FaceDataManager.safeIgnorePeopleByIds(Collections.singletonList(GalleryEntityManager.getInstance()
                .query(FaceClusterInfo.class, "clusterId = 400", null).get(0).getRowId()));
        assertTrue(PeopleFeatureDataManager.hasIgnoredPeople(RuntimeEnvironment.getApplication()));

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntentUtil.gotoPeoplePage(home);
        // gotoPeoplePage only records the intent on the shadow. Resolving it through the package
        // manager then proves that the manifest maps the action to PeoplePageActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryIntent.ACTION_VIEW_PEOPLE, intent.getAction());
        ResolveInfo page = home.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(page);
        assertEquals(PeoplePageActivity.class.getName(), page.activityInfo.name);

        PeoplePageActivity activity = Robolectric.buildActivity(PeoplePageActivity.class, intent)
                .setup().visible().get();
        RecyclerView list = findList(activity.getWindow().getDecorView());
        assertNotNull(list);
        // The list loads off the main thread. This polls up to 100 times with 50 ms sleeps (about
        // 5 s) until the adapter has at least 3 items, idling the main looper each round so posted
        // results get delivered. Three allows for Anna, Ben and one non-person row, the same shape
        // the second test records.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is measured and laid out at 1080x1920 so it binds and attaches its cells before
        // their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.indexOf("Anna") >= 0);
        // A missing Ben gives indexOf -1, which fails this check as well, so it checks presence
        // and order together.
        assertTrue(texts.toString(), texts.indexOf("Anna") < texts.indexOf("Ben"));
        assertTrue(texts.toString(), !texts.contains("Gone"));
        assertTrue(texts.toString(), !texts.contains("Ida"));

        // Keeps the last cell whose texts include Anna. If no cell does, anna stays null and the
        // click below throws.
        View anna = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> cell = new ArrayList<>();
            collectTexts(list.getChildAt(i), cell);
            if (cell.contains("Anna")) {
                anna = list.getChildAt(i);
            }
        }
        anna.performClick();
        Intent person = shadowOf(activity).getNextStartedActivity();
        // The tap starts the person's page with Anna's cluster id as a string group id and her
        // name as the album name.
        assertEquals("com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupActivity",
                person.getComponent().getClassName());
        assertEquals("200", person.getStringExtra("album_group_id"));
        assertEquals("Anna", person.getStringExtra("album_name"));
    }

    @Test
    public void titlesAppliedWhileThePeopleAreUpdatedLeaveOneTitleAndEachPerson() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        addPerson(100, "Ben", 0);
        addPerson(200, "Anna", 0);
        DataLayerTestSupport.addFace(1, photo, 100);
        DataLayerTestSupport.addFace(2, photo, 200);
        PeoplePageViewModel model = new PeoplePageViewModel(RuntimeEnvironment.getApplication());
        // Polls until getAllData holds 3 rows, then waits out the work thread and idles again so
        // that no load is still pending when the baseline is taken.
        model.loadData(15);
        for (int i = 0; i < 100 && model.getAllData().size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DataLayerTestSupport.awaitWorkThread();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> before = rows(model);
        // Two people plus one title row.
        assertEquals(3, before.size());

        // Ben's faces change: the work thread updates him, while titles come in on the main thread.
        for (int i = 0; i < 200; i++) {
            // 200 queued updates for cluster 100 keep the work thread busy while the loop below
            // changes the title.
            model.queueUpdateData(IGalleryEventContract.Module.PEOPLE, "100", false);
        }
        CountDownLatch updated = new CountDownLatch(1);
        // This task is posted to the work handler after the updates were queued, so the latch
        // opens only once the handler reaches it. The loop keeps setting titles until then, for at
        // most 20 seconds.
        ThreadManager.getWorkHandler().post(updated::countDown);
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; updated.getCount() > 0 && System.currentTimeMillis() < end; i++) {
            // Alternates between two titles so that each call is a real change while the updates
            // run.
            model.setPeopleAndGroupTagTitle(i % 2 == 0 ? "People and pets" : "People");
        }
        // Fails if the 20 s cap ran out before the work handler reached the latch.
        assertEquals(0, updated.getCount());
        // Drains the work thread, then sleeps briefly and idles the main looper so that results
        // posted back by the updates are applied before the comparison.
        DataLayerTestSupport.awaitWorkThread();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // Same names in the same order: the interleaving neither doubled the title row nor lost a
        // person.
        assertEquals(before, rows(model));
        // Called by hand because no owner is attached to clear this model.
        model.onCleared();
    }

    /**
     * Maps each row to the person's album name when dataType is 1 and to "title" otherwise, so the
     * comparison covers order and shape but not the title text.
     */
    private static List<String> rows(PeoplePageViewModel model) {
        List<String> rows = new ArrayList<>();
        for (PeopleDataFactory.PeopleAlbumAdapterData row : model.getAllData()) {
            rows.add(row.dataType == 1 ? row.singleAlbumData.mAlbumName : "title");
        }
        return rows;
    }
}
