package com.miui.gallery.provider.cache;

import android.text.TextUtils;

import com.miui.gallery.util.BaseFileMimeUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A burst shot's place in its burst, read from the file's title: the camera names the frames
 * {@code <name>_BURST<n>} and the frame it picked {@code <name>_BURST<n>_COVER}. Frames of one album
 * with the same name form one group.
 */
public class BurstInfo {
    private static final Pattern BURST = Pattern.compile("^(.+)_BURST(\\d+)(_COVER)?$", Pattern.CASE_INSENSITIVE);

    /** The same for every frame of a burst, greater than 0. */
    public final long mGroupKey;
    /** The frame's number; the cover frame ranks above all others. */
    public final int mBurstIndex;

    private BurstInfo(long groupKey, int burstIndex) {
        mGroupKey = groupKey;
        mBurstIndex = burstIndex;
    }

    /** The burst values of an image by its album and title (file name without extension), or null. */
    public static BurstInfo generateBurstInfo(Long albumId, String title, String mimeType) {
        if (TextUtils.isEmpty(title) || (mimeType != null && !BaseFileMimeUtil.isImageFromMimeType(mimeType))) {
            return null;
        }
        Matcher matcher = BURST.matcher(title);
        if (!matcher.matches()) {
            return null;
        }
        int index;
        if (matcher.group(3) != null) {
            index = Integer.MAX_VALUE;
        } else {
            try {
                index = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        long key = (31L * (albumId == null ? 0L : albumId) + matcher.group(1).hashCode()) & Long.MAX_VALUE;
        return new BurstInfo(key == 0 ? 1 : key, index);
    }

    /** Whether a file name (with or without extension) is a burst frame's. */
    public static boolean maybeBurst(String name) {
        return !TextUtils.isEmpty(name) && BURST.matcher(stripExtension(name)).matches();
    }

    /** The burst's name of a frame's path, or null for a path that is not a burst frame's. */
    public static String getBurstGroupNameByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Matcher matcher = BURST.matcher(stripExtension(new File(path).getName()));
        return matcher.matches() ? matcher.group(1) : null;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
