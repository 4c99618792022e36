package com.miui.gallery.biz.journey.data.bean.viewbean;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The featured page's journey card: its subtitle prints the year once, on the side where the
 * locale puts it, and gives each month when the journey spans months or years.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyCollectionViewBeanTest {
    private Locale mLocale;
    private TimeZone mTimeZone;

    @Before
    public void setUp() {
        mLocale = Locale.getDefault();
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        TimeZone.setDefault(mTimeZone);
    }

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }

    private static String subTitle(long start, long end) {
        JourneyCollectionViewBean journey = new JourneyCollectionViewBean("7", null, "Kyoto", start, end, 3L,
                "/sdcard/DCIM/Camera/a.jpg", 9);
        return new JourneyCollectionFeaturedItemViewBean(0, journey, Collections.emptyList(), null).getSubTitle();
    }

    @Test
    public void subTitlePrintsTheYearOnce() {
        Locale.setDefault(Locale.US);
        assertEquals("May 2019", subTitle(at(2019, Calendar.MAY, 3), at(2019, Calendar.MAY, 20)));
        assertEquals("May 2019", subTitle(at(2019, Calendar.MAY, 3), 0));
        // The year follows the month in English, so the start shows its month alone.
        assertEquals("May - Jul 2019", subTitle(at(2019, Calendar.MAY, 3), at(2019, Calendar.JULY, 20)));
        assertEquals("Dec 2018 - Jan 2019",
                subTitle(at(2018, Calendar.DECEMBER, 30), at(2019, Calendar.JANUARY, 2)));

        // The year leads in Chinese, so the end shows its month alone.
        Locale.setDefault(Locale.CHINA);
        assertEquals("2019年5月 - 7月", subTitle(at(2019, Calendar.MAY, 3), at(2019, Calendar.JULY, 20)));
    }
}
