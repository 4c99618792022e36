package com.miui.gallery.ui.pictures.cluster;

import android.text.TextUtils;

import com.miui.gallery.provider.cache.IMedia;
import com.miui.gallery.provider.cache.IRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of a timeline (written from its callers): media in time order cut where the day, the month or the
 * year (the cluster key) of their creation time changes. Without the timeline all the media are one group.
 */
public class TimelineCluster {
    public static final int CLUSTER_DAY = 1;
    public static final int CLUSTER_MONTH = 2;
    public static final int CLUSTER_YEAR = 3;

    private final int mClusterKey;
    /** The data position of each group's first media, then the data size. */
    private final int[] mGroupStarts;
    private final String[] mGroupLabels;
    private final int mDataCount;

    public TimelineCluster(List<? extends IRecord> data, int clusterKey) {
        mClusterKey = clusterKey;
        mDataCount = data == null ? 0 : data.size();
        List<Integer> starts = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long lastKey = Long.MIN_VALUE;
        for (int i = 0; i < mDataCount; i++) {
            long key = groupKey(calendar, timeOf(data.get(i)));
            if (i == 0 || key != lastKey) {
                starts.add(i);
                lastKey = key;
            }
        }
        mGroupStarts = new int[starts.size() + 1];
        for (int i = 0; i < starts.size(); i++) {
            mGroupStarts[i] = starts.get(i);
        }
        mGroupStarts[starts.size()] = mDataCount;
        mGroupLabels = new String[starts.size()];
        for (int group = 0; group < starts.size(); group++) {
            mGroupLabels[group] = mostFrequentLocation(data, mGroupStarts[group], mGroupStarts[group + 1]);
        }
    }

    private static long timeOf(IRecord record) {
        return record instanceof IMedia ? ((IMedia) record).getCreateTime() : 0;
    }

    private long groupKey(Calendar calendar, long time) {
        calendar.setTimeInMillis(time);
        long year = calendar.get(Calendar.YEAR);
        switch (mClusterKey) {
            case CLUSTER_YEAR:
                return year;
            case CLUSTER_MONTH:
                return year * 100 + calendar.get(Calendar.MONTH);
            default:
                return year * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        }
    }

    /** The place that most media of the range name; null when none names one. */
    private static String mostFrequentLocation(List<? extends IRecord> data, int start, int end) {
        Map<String, Integer> counts = new HashMap<>();
        String best = null;
        int bestCount = 0;
        for (int i = start; i < end; i++) {
            IRecord record = data.get(i);
            String location = record instanceof IMedia ? ((IMedia) record).getLocation() : null;
            if (TextUtils.isEmpty(location)) {
                continue;
            }
            int count = counts.merge(location, 1, Integer::sum);
            if (count > bestCount) {
                best = location;
                bestCount = count;
            }
        }
        return best;
    }

    public int getClusterKey() {
        return mClusterKey;
    }

    public int getGroupCount(boolean showTimeLine) {
        if (!showTimeLine) {
            return mDataCount > 0 ? 1 : 0;
        }
        return mGroupLabels.length;
    }

    /**
     * The group's children: with mediaOnly its media; else the rows that its media fill when spanCount cells
     * make a row and each media takes itemSpan cells.
     */
    public int getChildCount(int groupPosition, int spanCount, int itemSpan, boolean mediaOnly) {
        if (groupPosition < 0 || groupPosition >= mGroupLabels.length) {
            return 0;
        }
        int count = mGroupStarts[groupPosition + 1] - mGroupStarts[groupPosition];
        if (mediaOnly) {
            return count;
        }
        int cells = count * Math.max(1, itemSpan);
        int span = Math.max(1, spanCount);
        return (cells + span - 1) / span;
    }

    /** The group's place (the one that most of its media name), or null; none without the timeline. */
    public String getGroupLabel(int groupPosition, boolean showTimeLine) {
        if (!showTimeLine || groupPosition < 0 || groupPosition >= mGroupLabels.length) {
            return null;
        }
        return mGroupLabels[groupPosition];
    }

    /** The data position of the group's first media. */
    public int getGroupStartPosition(int groupPosition, boolean showTimeLine) {
        if (!showTimeLine || groupPosition <= 0) {
            return 0;
        }
        return mGroupStarts[Math.min(groupPosition, mGroupLabels.length)];
    }

    /** The group that holds the data position. */
    public int getGroupOfDataPosition(int dataPosition, boolean showTimeLine) {
        if (!showTimeLine) {
            return 0;
        }
        int group = 0;
        while (group + 1 < mGroupLabels.length && mGroupStarts[group + 1] <= dataPosition) {
            group++;
        }
        return group;
    }
}
