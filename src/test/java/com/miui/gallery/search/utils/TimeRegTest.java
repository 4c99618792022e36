/*
 * Parses the English phrase "Mother's Day" with ParseTimeUtil.parseTimeInfo. It expects exactly
 * one TimeParseInfo, tagged MOTHER_DAY, so no other time word is also read out of the phrase.
 */
package com.miui.gallery.search.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The holiday words of the search's time parsing. */
@RunWith(RobolectricTestRunner.class)
public class TimeRegTest {

    @Test
    public void mothersDayIsReadAsMothersDayAlone() {
        List<TimeParseInfo> infos = ParseTimeUtil.parseTimeInfo("Mother's Day");

        assertEquals(1, infos.size());
        assertEquals(TimeReg.TIME_INDEX_NAME.MOTHER_DAY, infos.get(0).getTimeIndexName());
    }
}
