package com.miui.gallery.data.remote;

import java.util.BitSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request of the cloud sync (an upload, a download, a record to create or change), with its priority, its
 * retry counters and its state.
 * <p>
 * Priorities: 0 an original that the user opens, 1 a thumbnail that the user looks at, 2 the background backup
 * of new photos, 3 a micro thumbnail that the user looks at, 4 a backup that the user started, 5 a background
 * original, 6 a background owner thumbnail, 7 a background owner micro thumbnail, 8 a background shared
 * thumbnail, 9 a background shared micro thumbnail, 10 a record request that the user waits for, 11 a shared
 * original that the user opens, 12 a shared thumbnail that the user looks at.
 * <p>
 * States: 0 waiting, 1 running, 2 done, 3 interrupted, 4 failed.
 */
public abstract class RequestItemBase {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_INTERRUPTED = 3;
    public static final int STATUS_FAILED = 4;

    /** The download type of each priority: 0 none (an upload or record), 1 micro, 2 thumbnail, 3 original. */
    private static final int[] DOWNLOAD_TYPE = {3, 2, 0, 1, 0, 3, 2, 1, 2, 1, 0, 3, 2};
    private static final BitSet BACKGROUND = bits(2, 5, 6, 7, 8, 9);

    /** The priorities whose work runs on a background thread, asking the server for low priority. */
    public static final BitSet PRI_THREAD = bits(2, 5, 6, 7, 8, 9);

    public final int priority;
    public final long delay;
    public int createRetryTimes;
    public int commitRetryTimes;
    public int editRetryTimes;
    public int kssRetryTimes;
    public int otherRetryTimes;
    public boolean needReRequest;
    public long retryAfter;
    private final AtomicInteger mStatus = new AtomicInteger(STATUS_WAITING);

    public RequestItemBase(int priority) {
        this(priority, 0L);
    }

    public RequestItemBase(int priority, long delay) {
        this.priority = priority;
        this.delay = delay;
    }

    /** Puts the request back to its first try (a subclass calls it once its own fields are set). */
    public void init() {
        createRetryTimes = 0;
        commitRetryTimes = 0;
        editRetryTimes = 0;
        kssRetryTimes = 0;
        otherRetryTimes = 0;
        needReRequest = false;
        retryAfter = 0;
        mStatus.set(STATUS_WAITING);
    }

    public int getStatus() {
        return mStatus.get();
    }

    public void setStatus(int status) {
        mStatus.set(status);
    }

    public boolean compareAndSetStatus(int expect, int update) {
        return mStatus.compareAndSet(expect, update);
    }

    public int getDownloadType() {
        return getDownloadTypeByPriority(priority);
    }

    /** What the request stands for in the log. */
    public String getIdentity() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /** Whether the request may go in one batch with the given one. */
    public abstract boolean isInSameAlbum(RequestItemBase item);

    /** How many requests of this kind go in one batch. */
    public abstract int getRequestLimitAGroup();

    /** Whether several requests of this kind may go in one server call. */
    public abstract boolean supportMultiRequest();

    public static int getDownloadTypeByPriority(int priority) {
        return priority >= 0 && priority < DOWNLOAD_TYPE.length ? DOWNLOAD_TYPE[priority] : 0;
    }

    public static boolean isBackgroundPriority(int priority) {
        return BACKGROUND.get(priority);
    }

    /** Every request but one that the user waits for may be put off by the sync conditions. */
    public static boolean isCancellablePriority(int priority) {
        return priority != 0 && priority != 1 && priority != 3 && priority != 10 && priority != 11 && priority != 12;
    }

    public static boolean isBackgroundMicroOrThumnailDownloadPriority(int priority) {
        return isBackgroundPriority(priority) && (getDownloadTypeByPriority(priority) == 1
                || getDownloadTypeByPriority(priority) == 2);
    }

    private static BitSet bits(int... indexes) {
        BitSet set = new BitSet();
        for (int index : indexes) {
            set.set(index);
        }
        return set;
    }
}
