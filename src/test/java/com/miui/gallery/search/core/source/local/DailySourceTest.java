/*
 * Checks that the source registered under the key DailySource accepts a year query and returns one
 * section holding only the photo whose EXIF capture time falls in that year. Each test resets the
 * database and the entity manager through DataLayerTestSupport before and after it runs, so photos
 * scanned by one test are not seen by the next.
 */
package com.miui.gallery.search.core.source.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.context.SearchContext;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Searching by a date: the daily source answers "2023年" with the photos taken in 2023, as one
 * section of the daily type.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySourceTest {

    @Before
    public void setUp() throws Exception {
        // Resetting on both sides leaves the media table empty at the start of this test, whatever
        // test ran before it.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void aYearFindsThePhotosTakenThatYear() throws Exception {
        // The 2024 photo must be left out by the 2023 query, which is why the section below is
        // expected to hold exactly one row.
        File in2023 = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2023.jpg", "2023:05:01 10:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2024.jpg", "2024:05:01 10:00:00");

        Source source = SearchContext.getInstance().getSources().getSource("DailySource");
        QueryInfo queryInfo = new QueryInfo.Builder(SearchConstants.SearchType.SEARCH_TYPE_SEARCH)
                .addParam("query", "2023年")
                .addParam("ignoreAi", "1")
                .build();
        // getSuggestions is called only after match has returned true; the first SourceResult in
        // the list holds the section cursor.
        assertTrue(source.match(queryInfo));

        List<SourceResult> results = source.getSuggestions(queryInfo);
        SuggestionCursor section = results.get(0).getData();
        assertNotNull(section);
        assertEquals(1, section.getCount());
        assertTrue(section.moveToFirst());
        // getSuggestionMediaIds returns text, so the expected value is the scanned file's _id read
        // as a string from the cloud table.
        assertEquals(DataLayerTestSupport.cloudValue(in2023, "_id"), section.getSuggestionMediaIds());
        assertEquals(SearchConstants.SectionType.SECTION_TYPE_DAILY, section.getSectionType());
    }
}
