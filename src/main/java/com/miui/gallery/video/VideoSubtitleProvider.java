package com.miui.gallery.video;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The subtitles of a video that has them (a recognised subtitle video): the SubRip file saved beside the video
 * (same name, ".srt"), read on the work thread and given to the listener on the main thread as timed items.
 * Written from its callers (VideoPlayManager: request, release, findActiveSubtitle).
 */
public class VideoSubtitleProvider {
    private static final String TAG = "VideoSubtitleProvider";
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    public interface Listener {
        void onSubtitleParsed(String path, List<SubtitleItem> subtitleItems, Typeface tf);
    }

    /** One subtitle: its text, shown from start to end (ms). */
    public static class SubtitleItem {
        private final long mStart;
        private final long mEnd;
        private final String mText;

        public SubtitleItem(long start, long end, String text) {
            mStart = start;
            mEnd = end;
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    private volatile Listener mListener;

    public VideoSubtitleProvider(Listener listener) {
        mListener = listener;
    }

    /** Reads the subtitles of the video at path; the listener hears of them when there are any. */
    public void request(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ThreadManager.getWorkHandler().post(() -> {
            List<SubtitleItem> items = parse(subtitleFile(path));
            if (!items.isEmpty()) {
                ThreadManager.getMainHandler().post(() -> {
                    Listener listener = mListener;
                    if (listener != null) {
                        listener.onSubtitleParsed(path, items, Typeface.DEFAULT);
                    }
                });
            }
        });
    }

    public void release() {
        mListener = null;
    }

    /** The subtitle shown at position (ms), null between subtitles. */
    public static SubtitleItem findActiveSubtitle(List<SubtitleItem> items, long position) {
        if (items == null) {
            return null;
        }
        for (SubtitleItem item : items) {
            if (position >= item.mStart && position < item.mEnd) {
                return item;
            }
        }
        return null;
    }

    private static File subtitleFile(String videoPath) {
        int dot = videoPath.lastIndexOf('.');
        int slash = videoPath.lastIndexOf(File.separatorChar);
        String base = dot > slash ? videoPath.substring(0, dot) : videoPath;
        return new File(base + ".srt");
    }

    /** The items of a SubRip file: a time line "hh:mm:ss,mmm --> hh:mm:ss,mmm", then the text up to a blank line. */
    static List<SubtitleItem> parse(File file) {
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DefaultLogger.w(TAG, "read subtitle failed: " + e);
            return Collections.emptyList();
        }
        List<SubtitleItem> items = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Matcher m = TIME_LINE.matcher(lines.get(i));
            if (!m.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            int j = i + 1;
            for (; j < lines.size() && !lines.get(j).trim().isEmpty(); j++) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lines.get(j).trim());
            }
            items.add(new SubtitleItem(time(m, 1), time(m, 5), text.toString()));
            i = j;
        }
        return items;
    }

    private static long time(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }
}
