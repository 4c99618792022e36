package android.provider;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the vendor framework's settings change history android.provider.SettingsHistory (vendor
 * framework, which can't be had): the members that the settings impl calls. It keeps the latest changes in
 * memory (oldest dropped first) and dumps them under a title.
 */
public final class SettingsHistory {
    private static final int MAX_RECORDS = 50;
    private static final SettingsHistory INSTANCE = new SettingsHistory();

    private final ArrayDeque<String> mRecords = new ArrayDeque<>();

    private SettingsHistory() {
    }

    public static SettingsHistory getInstance() {
        return INSTANCE;
    }

    public synchronized void recordSetting(int userId, String name, String value, String detail, String pkg) {
        if (mRecords.size() == MAX_RECORDS) {
            mRecords.removeFirst();
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        mRecords.addLast(time + " user:" + userId + " name:" + name + " value:" + value + " " + detail
                + " pkg:" + pkg);
    }

    public synchronized void dump(PrintWriter pw, String title) {
        pw.println(title + " history (" + mRecords.size() + "):");
        for (String record : mRecords) {
            pw.println("  " + record);
        }
    }
}
