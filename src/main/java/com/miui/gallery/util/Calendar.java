package com.miui.gallery.util;

public class Calendar {
    private static final java.util.Calendar CALENDAR = java.util.Calendar.getInstance();
    /**
     *
     * compress a date to an integer
     * the encoding is year << 9 | month << 5 | day of month
     * @param timeMillis a date to format
     */
    public static int format(long timeMillis) {
        CALENDAR.setTimeInMillis(timeMillis);
        int date = CALENDAR.get(java.util.Calendar.YEAR);
        date<<=4;
        // MONTH is zero-based; adding one gives 1..12, which fits four bits. 2020-03-15 encodes as
        // 1034351.
        date |= CALENDAR.get(java.util.Calendar.MONTH)+1;
        date<<=5;
        date |= CALENDAR.get(java.util.Calendar.DAY_OF_MONTH);
        return date;
    }
}
