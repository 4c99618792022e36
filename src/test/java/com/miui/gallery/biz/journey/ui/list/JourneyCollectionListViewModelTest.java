/*
 * Scans four photos, inserts four journeys and five member rows into gallery_info, and has a fresh
 * list view model refresh. The test polls the LiveData of journeys keyed by year until it holds a
 * value. It then checks the order of the years, that only Kyoto and Qingdao are left, and
 * Qingdao's cover and photo count. Two journeys are there only to be left out: one not in status
 * 0, and one whose sole member is in status 2.
 */
package com.miui.gallery.biz.journey.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyMember;
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtilsTest;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;

/**
 * The journey list (the list page's view model): the journeys of photos that the scanner put in, read from
 * gallery_info.db, grouped by the year they start in, newest year first, each journey with its cover and the
 * number of its photos; a journey that is not normal, or whose photos are all blocked, is not listed.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyCollectionListViewModelTest {

    @Before
    public void setUp() throws Exception {
        // Both stores are reset before and after the test so the counts see only these rows.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /**
     * Unlike the list page test's helper, this one takes the end and the status, so an end of 0
     * and a journey that is not normal can be built.
     */
    private static JourneyCollections journey(String id, String name, long start, long end, long cover, int status) {
        JourneyCollections journey = new JourneyCollections();
        journey.setMLocalCollectionId(id);
        journey.setMName(name);
        journey.setMStartTime(start);
        journey.setMEndTime(end);
        journey.setMCoverId(String.valueOf(cover));
        journey.setMLocalStatus(status);
        return journey;
    }

    @Test
    public void journeysOfScannedPhotosByYearNewestFirst() throws Exception {
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230801_100000.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        long temple = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20241105_100000.jpg", "2024:11:05 10:00:00");
        long museum = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20240301_100000.jpg", "2024:03:01 10:00:00");
        long aug2023 = 1690884000000L;
        long nov2024 = 1730800800000L;
        long mar2024 = 1709287200000L;
        // Nine rows in one insert: four journeys and five members. Asserting the count makes a
        // refused row fail here rather than in the listing. Kyoto's end is 0, and it is still
        // listed; removed and blocked share one photo, museum.
        assertEquals(9, GalleryInfoEntityManager.getInstance().insert(Arrays.<Entity>asList(
                journey("qingdao", "Qingdao", aug2023, aug2023 + 86400000L, harbour, 0),
                journey("kyoto", "Kyoto", nov2024, 0, temple, 0),
                // Not a normal journey.
                journey("removed", "Removed", mar2024, 0, museum, 1),
                // A journey whose only member is not a normal one.
                journey("blocked", "Blocked", mar2024, 0, museum, 0),
                JourneyMemberDBUtilsTest.member("qingdao", beach, 1),
                JourneyMemberDBUtilsTest.member("qingdao", harbour, 1),
                JourneyMemberDBUtilsTest.member("kyoto", temple, 1),
                JourneyMemberDBUtilsTest.member("removed", museum, 1),
                JourneyMemberDBUtilsTest.member("blocked", museum, 2))));

        JourneyCollectionListViewModel viewModel = new JourneyCollectionListViewModel();
        // The result arrives later, so the loop below waits for it.
        viewModel.refreshData();
        SortedMap<Integer, List<JourneyCollectionViewBean>> byYear = null;
        // Up to 500 rounds: idle the main looper so a posted value lands, read it, and sleep 10 ms
        // only while there is still nothing.
        for (int i = 0; i < 500 && byYear == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            byYear = viewModel.getJourneyCardListMapData().getValue();
            if (byYear == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull(byYear);
        // Keys come out as 2024 then 2023, so the sorted map puts the newest year first.
        assertEquals(Arrays.asList(2024, 2023), new ArrayList<>(byYear.keySet()));
        // 2024 holds only Kyoto, so neither left-out journey adds an entry there.
        assertEquals(1, byYear.get(2024).size());
        assertEquals("Kyoto", byYear.get(2024).get(0).getTitle());
        JourneyCollectionViewBean qingdao = byYear.get(2023).get(0);
        assertEquals("Qingdao", qingdao.getTitle());
        // The cover is the media stored as the journey's cover, harbour, not its first member,
        // beach.
        assertEquals(harbour, qingdao.getCoverMediaId());
        // Both Qingdao members are in status 1, so both are counted.
        assertEquals(2, qingdao.getJourneyMemberMediaCount());
    }
}
