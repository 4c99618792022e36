/*
 * Formats each log call as "[ label ] message", prints it to logcat when FrameworkConfig enables
 * logging and either all tags or that tag, and passes a timestamped copy to an in-memory list
 * through runAddLog. The list behaves by mode: with logging off it keeps only the most recent
 * lines; with logging on for all tags it collects lines and hands the batch to runOutputLog on a
 * warning, an error or past 100 lines; with logging on for selected tags only it keeps nothing.
 * Levels 2 to 5 mean debug, info, warn and error, and any other value is verbose.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.util.Log;

import com.xiaomi.videocomponent.framework.FrameworkConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class VideoLogUtils {
    /**
     * Second-resolution timestamp for every buffered line.
     */
    public static final SimpleDateFormat DATE_10 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Fixed when the class initializes, so FrameworkConfig must be usable by then.
     */
    public static final String TAG = FrameworkConfig.getInstance().getLogTag();
    /**
     * Created lazily by runAddLog; while it is still null, catchException drops errors in
     * logging-off mode.
     */
    public static List<String> mLogList;
    public static Map<String, Boolean> mTagMap;

    public static boolean checkLogTag(String tag) {
        // Creates an empty map on first use; true only for tags present as its keys.
        if (mTagMap == null) {
            mTagMap = new HashMap<>();
        }
        return mTagMap.containsKey(tag);
    }

    public static String getLogTag(Object tagSource) {
        // Strings and null pass through; any other object yields its simple class name, e.g. an
        // instance of PlayerView gives "PlayerView".
        if (tagSource == null || (tagSource instanceof String)) {
            return (String) tagSource;
        }
        return tagSource.getClass().getSimpleName();
    }

    public static void runOutputLog(String text) {
    }

    public static boolean validEvent(String event) {
        return false;
    }

    public static void runShowLog(int level, Object tagSource, String label, Object message) {
        if (validEvent(label)) {
            return;
        }
        String tag = TxtUtils.isEmpty(getLogTag(tagSource), TAG);
        // With label "initScreen" and message m this builds "[ initScreen ] m".
        StringBuffer stringBuffer = new StringBuffer("[ ");
        stringBuffer.append(label);
        stringBuffer.append(" ] ");
        stringBuffer.append(message);
        if (FrameworkConfig.getInstance().isLog() && (FrameworkConfig.getInstance().isLogAll() || checkLogTag(tag))) {
            // Only the logcat-bound tag gets this prefix, so runAddLog below sees the prefixed tag
            // only when the line was printed.
            tag = "~2021-0331~" + tag;
            if (level != 2) {
                if (level != 3) {
                    if (level != 4) {
                        if (level != 5) {
                            Log.v(tag, stringBuffer.toString());
                        } else {
                            Log.e(tag, stringBuffer.toString());
                        }
                    } else {
                        Log.w(tag, stringBuffer.toString());
                    }
                } else {
                    Log.i(tag, stringBuffer.toString());
                }
            } else {
                Log.d(tag, stringBuffer.toString());
            }
        }
        // Runs whether or not the line reached logcat.
        runAddLog(tag, level, stringBuffer.toString());
    }

    public static String formatDate(SimpleDateFormat simpleDateFormat) {
        return formatDate(simpleDateFormat, new Date());
    }

    public static String formatDate(SimpleDateFormat simpleDateFormat, Date date) {
        if (simpleDateFormat != null) {
            // Locking the shared format keeps concurrent callers from corrupting its internal
            // state, since SimpleDateFormat is not thread-safe.
            synchronized (simpleDateFormat) {
                return simpleDateFormat.format(date);
            }
        }
        return null;
    }

    public static void runAddLog(String tag, int level, String message) {
        // The class lock only guards creation of the list; later edits lock the list itself.
        synchronized (VideoLogUtils.class) {
            if (mLogList == null) {
                mLogList = new LinkedList<>();
            }
        }
        StringBuffer stringBuffer = new StringBuffer(formatDate(DATE_10));
        stringBuffer.append("\t");
        if (level != 2) {
            if (level != 3) {
                if (level != 4) {
                    if (level != 5) {
                        stringBuffer.append("VERBOSE");
                    } else {
                        stringBuffer.append("ERROR");
                    }
                } else {
                    stringBuffer.append("WARN");
                }
            } else {
                stringBuffer.append("INFO");
            }
        } else {
            stringBuffer.append("DEBUG");
        }
        stringBuffer.append("\t");
        stringBuffer.append(tag);
        stringBuffer.append("\t");
        stringBuffer.append(message);
        // Buffered line layout: timestamp, level name, tag and message, tab-separated and ending
        // in CRLF.
        stringBuffer.append("\r\n");
        synchronized (mLogList) {
            if (!FrameworkConfig.getInstance().isLog()) {
                // Keep a bounded buffer of recent lines while logging is off
                if (mLogList.size() > 200) {
                    mLogList.remove(0);
                }
                mLogList.add(stringBuffer.toString());
            } else if (FrameworkConfig.getInstance().isLogAll()) {
                mLogList.add(stringBuffer.toString());
                // Flush the buffer on warnings, errors or when it grows large
                if (4 == level || 5 == level || mLogList.size() > 100) {
                    StringBuffer output = new StringBuffer();
                    int size = mLogList.size();
                    for (int i = 0; i < size; i++) {
                        output.append(mLogList.get(i));
                    }
                    mLogList.clear();
                    runOutputLog(output.toString());
                }
            }
        }
    }

    public static String getErrorInfo(Throwable error) {
        if (error == null) {
            return "Throwable is null";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        error.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    public static void catchException(Object tagSource, Throwable error) {
        catchException(tagSource, "catch", error);
    }

    /**
     * With all tags logged, errors are buffered as level 4 warnings, which triggers an immediate
     * flush; with logging off the raw trace is added with no timestamp, and with logging on for
     * selected tags nothing is kept.
     */
    public static synchronized void catchException(Object tagSource, String label, Throwable error) {
        if (error == null) {
            return;
        }
        if (FrameworkConfig.getInstance().isLog()) {
            if (FrameworkConfig.getInstance().isLogAll()) {
                runAddLog(getLogTag(tagSource), 4, getErrorInfo(error));
            }
        } else if (mLogList != null) {
            synchronized (mLogList) {
                mLogList.add(getErrorInfo(error));
            }
        }
    }

    /**
     * These overloads pass TAG as the tag source, so label becomes the bracketed text, not the
     * logcat tag.
     */
    public static void d(String message) {
        runShowLog(2, TAG, "", message);
    }

    public static void e(String message) {
        runShowLog(5, TAG, "", message);
    }

    public static void d(String label, Object message) {
        runShowLog(2, TAG, label, message);
    }

    public static void i(String label, Object message) {
        runShowLog(3, TAG, label, message);
    }

    /**
     * When all tags are logged, error-level calls also flush the buffered lines.
     */
    public static void e(String label, Object message) {
        runShowLog(5, TAG, label, message);
    }

    /**
     * Logs at debug level under the caller's tag, with the fixed label "tracker_event".
     */
    public static void trackerLog(Object tagSource, String message) {
        runShowLog(2, tagSource, "tracker_event", message);
    }
}
