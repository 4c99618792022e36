/*
 * Drives CardManager.triggerScenarios with the static DateUtils.sClock pinned to a chosen day and
 * with photos scanned under chosen EXIF dates, then reads the cards back through loadAllCards.
 * tearDown puts sClock back on the system time so that the pinned date does not carry over into
 * other tests. The third test calls PastYearQuarterlyScenario.onPrepare directly and also checks
 * the season bounds that DateUtils computes.
 */
package com.miui.gallery.card.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.card.scenario.time.quarterly.PastYearQuarterlyScenario;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The card job's scenario step (CardManager.triggerScenarios): the time scenarios look at the gallery's
 * photos by date and make cards of them, once per time range.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenarioTriggerTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        // sClock is static, so if it were not restored, any later test in the same run would still
        // see the pinned date.
        DateUtils.sClock = System::currentTimeMillis;
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Returns local-time milliseconds for 10:00 on the given day, converting the 1-based month to
     * Calendar's 0-based month; clear() zeroes the seconds and milliseconds so that values compare
     * exactly. For example, time(2026, 3, 5) is 5 March 2026 at 10:00.
     */
    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 10, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theFirstWeekOfASeasonMakesTheLastMonthAndSeasonCardsOnce() throws Exception {
        // Three photos from February 2026, one from January 2026 and one from January 2025, with
        // the clock set to 5 March 2026.
        List<String> february = new ArrayList<>();
        for (int day = 10; day <= 12; day++) {
            february.add(DataLayerTestSupport.cloudValue(DataLayerTestSupport.scanPhoto("DCIM/Camera",
                    "IMG_202602" + day + ".jpg", "2026:02:" + day + " 09:00:00"), "sha1"));
        }
        String january = DataLayerTestSupport.cloudValue(DataLayerTestSupport.scanPhoto("DCIM/Camera",
                "IMG_20260105.jpg", "2026:01:05 09:00:00"), "sha1");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20250105.jpg", "2025:01:05 09:00:00");
        DateUtils.sClock = () -> time(2026, 3, 5);

        CardManager.getInstance().triggerScenarios();

        List<Card> cards = CardManager.getInstance().loadAllCards();
        assertEquals(2, cards.size());
        for (Card card : cards) {
            if (card.getScenarioId() == 1600) {
                // time() sets 10:00, so subtracting ten hours gives midnight on 1 February: the
                // month card starts at the start of February.
                assertEquals(time(2026, 2, 1) - 10 * 3600000L, card.getRecordStartTime());
                assertEquals(new HashSet<>(february), new HashSet<>(card.getSelectedMediaSha1s()));
            } else {
                // The other card is the winter quarter card, running from December to February, so
                // it holds the January 2026 photo but not the one from 2025.
                assertEquals(1800, card.getScenarioId());
                List<String> season = new ArrayList<>(february);
                season.add(january);
                assertEquals(new HashSet<>(season), new HashSet<>(card.getSelectedMediaSha1s()));
                // The January photo is the earliest in the season and is expected first among the
                // selected sha1s.
                assertEquals(january, card.getSelectedMediaSha1s().get(0));
            }
            assertFalse(card.getTitle().isEmpty());
            assertEquals(1, card.getCoverMediaFeatureItems().size());
        }
        assertTrue(com.miui.gallery.preference.GalleryPreferences.Assistant.hasTriggeredNewScenario());

        // A second run with the same clock adds no card, because each time range is carded only
        // once.
        CardManager.getInstance().triggerScenarios();
        assertEquals(2, CardManager.getInstance().loadAllCards().size());
    }

    @Test
    public void tooFewPhotosMakeNoCard() throws Exception {
        // Two February photos make no month card and no quarter card, while the three in the test
        // above made both.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20260210.jpg", "2026:02:10 09:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20260211.jpg", "2026:02:11 09:00:00");
        DateUtils.sClock = () -> time(2026, 3, 5);

        CardManager.getInstance().triggerScenarios();

        assertTrue(CardManager.getInstance().loadAllCards().isEmpty());
    }

    @Test
    public void thePastYearQuarterAlternatesByDayAndYearsBack() {
        PastYearQuarterlyScenario scenario = new PastYearQuarterlyScenario();
        // The 18th of a season's first month: 17 whole days in, two years back.
        DateUtils.sClock = () -> time(2026, 12, 18);
        assertTrue(scenario.onPrepare(Collections.emptyList(), Collections.emptyList()));
        // The start is the season start of the same date two years back, 18 December 2024.
        assertEquals(DateUtils.getSeasonStartTime(time(2024, 12, 18)), scenario.getStartTime());
        // time(2025, 3, 1) minus ten hours is midnight on 1 March 2025, and minus one more
        // millisecond is the last millisecond of February 2025, where that winter ends.
        assertEquals(time(2025, 3, 1) - 10 * 3600000L - 1, scenario.getEndTime());
        // Three weeks in, the years back run past three: no card.
        DateUtils.sClock = () -> time(2026, 12, 22);
        assertFalse(scenario.onPrepare(Collections.emptyList(), Collections.emptyList()));
        // January's season began the December before and ends with February.
        assertEquals(Arrays.asList(2026, 12, 2027, 2), Arrays.asList(
                DateUtils.getYear(DateUtils.getSeasonStartTime(time(2027, 1, 20))),
                DateUtils.getMonth(DateUtils.getSeasonStartTime(time(2027, 1, 20))) + 1,
                DateUtils.getYear(DateUtils.getSeasonEndTime(time(2027, 1, 20))),
                DateUtils.getMonth(DateUtils.getSeasonEndTime(time(2027, 1, 20))) + 1));
    }
}
