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

/**
 * Writes to logcat and keeps recent lines in memory. Levels: 2 debug, 3 info, 4 warn, 5 error,
 * anything else verbose.
 */
public final class VideoLogUtils {
    public static final SimpleDateFormat DATE_10 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String TAG = FrameworkConfig.getInstance().getLogTag();
    public static List<String> mLogList;
    public static Map<String, Boolean> mTagMap;

    /**
     * A tag passes only if it is a key in mTagMap, which starts out empty.
     */
    public static boolean checkLogTag(String str) {
        if (mTagMap == null) {
            mTagMap = new HashMap<>();
        }
        return mTagMap.containsKey(str);
    }

    /**
     * Strings and null are returned unchanged. Any other object yields its class's simple name.
     */
    public static String getLogTag(Object obj) {
        if (obj == null || (obj instanceof String)) {
            return (String) obj;
        }
        return obj.getClass().getSimpleName();
    }

    public static void runOutputLog(String str) {
    }

    public static boolean validEvent(String str) {
        return false;
    }

    public static void runShowLog(int i, Object obj, String str, Object obj2) {
        // validEvent returns false, so no event is filtered out here.
        if (validEvent(str)) {
            return;
        }
        String isEmpty = TxtUtils.isEmpty(getLogTag(obj), TAG);
        StringBuffer stringBuffer = new StringBuffer("[ ");
        stringBuffer.append(str);
        stringBuffer.append(" ] ");
        stringBuffer.append(obj2);
        // Logcat output needs logging on plus either log-all or a registered tag. Only then is the
        // tag prefixed, and the prefixed form also reaches the buffer.
        if (FrameworkConfig.getInstance().isLog() && (FrameworkConfig.getInstance().isLogAll() || checkLogTag(isEmpty))) {
            isEmpty = "~2021-0331~" + isEmpty;
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            Log.v(isEmpty, stringBuffer.toString());
                        } else {
                            Log.e(isEmpty, stringBuffer.toString());
                        }
                    } else {
                        Log.w(isEmpty, stringBuffer.toString());
                    }
                } else {
                    Log.i(isEmpty, stringBuffer.toString());
                }
            } else {
                Log.d(isEmpty, stringBuffer.toString());
            }
        }
        // Buffered whether or not logcat printed the line.
        runAddLog(isEmpty, i, stringBuffer.toString());
    }

    public static String formatDate(SimpleDateFormat simpleDateFormat) {
        return formatDate(simpleDateFormat, new Date());
    }

    public static String formatDate(SimpleDateFormat simpleDateFormat, Date date) {
        if (simpleDateFormat != null) {
            synchronized (simpleDateFormat) {
                return simpleDateFormat.format(date);
            }
        }
        return null;
    }

    /**
     * Each line holds timestamp, level, tag and message, separated by tabs and ending in CRLF.
     */
    public static void runAddLog(String str, int i, String str2) {
        synchronized (VideoLogUtils.class) {
            if (mLogList == null) {
                mLogList = new LinkedList<>();
            }
        }
        StringBuffer stringBuffer = new StringBuffer(formatDate(DATE_10));
        stringBuffer.append("\t");
        if (i != 2) {
            if (i != 3) {
                if (i != 4) {
                    if (i != 5) {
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
        stringBuffer.append(str);
        stringBuffer.append("\t");
        stringBuffer.append(str2);
        stringBuffer.append("\r\n");
        synchronized (mLogList) {
            if (!FrameworkConfig.getInstance().isLog()) {
                // Keep a bounded buffer of recent lines while logging is off
                if (mLogList.size() > 200) {
                    // Removal happens before the add, so the list peaks at 201 entries: 201, then
                    // 200, then 201.
                    mLogList.remove(0);
                }
                mLogList.add(stringBuffer.toString());
            } else if (FrameworkConfig.getInstance().isLogAll()) {
                mLogList.add(stringBuffer.toString());
                // Flush the buffer on warnings, errors or when it grows large
                if (4 == i || 5 == i || mLogList.size() > 100) {
                    StringBuffer stringBuffer2 = new StringBuffer();
                    int size = mLogList.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        stringBuffer2.append(mLogList.get(i2));
                    }
                    // Cleared only after copying, so each buffered line is passed out once.
                    mLogList.clear();
                    runOutputLog(stringBuffer2.toString());
                }
            }
        }
    }

    public static String getErrorInfo(Throwable th) {
        if (th == null) {
            return "Throwable is null";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        th.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    public static void catchException(Object obj, Throwable th) {
        catchException(obj, "catch", th);
    }

    /**
     * With logging on, traces are buffered at level 4 only when log-all is set. With logging off,
     * the raw trace is appended without timestamp or level, and only if the buffer already exists.
     */
    public static synchronized void catchException(Object obj, String str, Throwable th) {
        if (th == null) {
            return;
        }
        if (FrameworkConfig.getInstance().isLog()) {
            if (FrameworkConfig.getInstance().isLogAll()) {
                runAddLog(getLogTag(obj), 4, getErrorInfo(th));
            }
        } else if (mLogList != null) {
            synchronized (mLogList) {
                mLogList.add(getErrorInfo(th));
            }
        }
    }

    /**
     * These overloads pass TAG as the tag source, so str becomes the bracketed label, not the
     * logcat tag.
     */
    public static void d(String str) {
        runShowLog(2, TAG, "", str);
    }

    public static void e(String str) {
        runShowLog(5, TAG, "", str);
    }

    public static void d(String str, Object obj) {
        runShowLog(2, TAG, str, obj);
    }

    public static void i(String str, Object obj) {
        runShowLog(3, TAG, str, obj);
    }

    public static void e(String str, Object obj) {
        runShowLog(5, TAG, str, obj);
    }

    /**
     * Derives the tag from the caller's object and labels the line tracker_event.
     */
    public static void trackerLog(Object obj, String str) {
        runShowLog(2, obj, "tracker_event", str);
    }
}
