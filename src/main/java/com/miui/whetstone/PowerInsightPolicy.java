/*
 * Serves a binder interface that lets a registered client process read per-process CPU usage,
 * per-UID network byte counts, active SIM subscriptions, an integer from SurfaceFlinger and a list
 * of tracked audio sessions. Most of these calls run under this process's identity rather than the
 * caller's. A single instance comes from getInstance and needs a Context through setContext before
 * the client offers its binder. offerPowerInsightIBinder then stores the client, queries a
 * settings row on a worker thread and watches the provider for changes. The queried value gates
 * forwarding of event type 5 in notifyEvent, which also records or drops sessions for events 1 and
 * 2 before passing each accepted event to the client.
 */
package com.miui.whetstone;

import android.app.ActivityThread;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.android.internal.os.ProcessCpuTracker;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PowerInsightPolicy extends IPowerInsightPolicy.Stub {
    private static final String PATH_AUDIO = "audio";
    private static final String PROVIDER_AUTHORITY = "com.miui.powerinsight.configprovider";
    /**
     * Content URI of the row whose "value" column decides whether event type 5 is forwarded;
     * updateProvider queries it.
     */
    private static final Uri AUDIO_URI = Uri.parse("content://" +
            PROVIDER_AUTHORITY + "/" + PATH_AUDIO);
    private String TAG = "PowerInsightPolicy";
    /**
     * Client proxy set by offerPowerInsightIBinder and cleared when its binder dies; notifyEvent
     * drops every event while it is null.
     */
    private IPowerInsightClient sPowerInsightService = null;
    /**
     * Root URI of the provider; the observer is registered on it with descendants, so a change
     * under AUDIO_URI also triggers a new query.
     */
    private final Uri CONFIG_PROVIDER = Uri.parse("content://" +
            PROVIDER_AUTHORITY);
    /**
     * Starts true, so type 5 events pass until a query returns a row whose value is not 1. Atomic
     * because the query callback writes it while binder threads read it in notifyEvent.
     */
    private AtomicBoolean isAudioEnable = new AtomicBoolean(true);
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private ContentResolver mContentResolver;
    private ContentObserver mRegisteredObserver;
    private ConfigQueryHandler mAsyncHandler;
    private Context mContext;

    /**
     * One tracker per flags value passed to getProcessCpuStats, so each key's relative times are
     * measured against that key's own previous sample. Guarded by the synchronized
     * getOrCreateTracker.
     */
    private final Map<Integer, ProcessCpuTracker> mCpuTrackers = new HashMap<>();
    /**
     * Keyed by session id; notifyEvent fills and empties it, and getActiveSessions copies it under
     * the map's own lock.
     */
    private final Map<Integer, ActiveSessionInfo> mActiveSessionsMap =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Runs the query again whenever anything under CONFIG_PROVIDER changes; callbacks arrive on
     * the worker handler given in registerContentObserver.
     */
    private class PolicyChangeObserver extends ContentObserver {
        public PolicyChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.i(TAG, "Provider data changed: " + uri);
            updateProvider();
        }
    }

    private class ConfigQueryHandler extends AsyncQueryHandler {
        public ConfigQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int valueIndex = cursor.getColumnIndex("value");
                    if (valueIndex >= 0) {
                        isAudioEnable.set(cursor.getInt(valueIndex) == 1);
                        Log.i(TAG, "onquery complete, Audio enabled: " + isAudioEnable.get());
                    } else {
                        Log.e(TAG, "'value' column not found in cursor");
                    }
                } else {
                    Log.w(TAG, "Query returned empty cursor");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private static volatile PowerInsightPolicy sInstance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static PowerInsightPolicy getInstance() {
        if (sInstance == null) {
            synchronized (PowerInsightPolicy.class) {
                if (sInstance == null) {
                    sInstance = new PowerInsightPolicy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the first call takes effect and later contexts are ignored. It prepares the query
     * handler and the worker thread, and creates trackers for flags 0 and 1 early so their first
     * sample has a starting point.
     */
    public void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
            mAsyncHandler = new ConfigQueryHandler(mContext.getContentResolver());
            initWorkerThread();
            getOrCreateTracker(0);
            getOrCreateTracker(1);
        }
    }

    /**
     * Synchronized so two callers with the same new key cannot create two trackers. Any int is
     * accepted, so an unseen flags value creates and initializes a new tracker on first use.
     */
    private synchronized ProcessCpuTracker getOrCreateTracker(int updateFlags) {
        ProcessCpuTracker tracker = mCpuTrackers.get(updateFlags);
        if (tracker == null) {
            tracker = new ProcessCpuTracker(true);
            tracker.init();
            mCpuTrackers.put(updateFlags, tracker);
        }
        return tracker;
    }

    private void initWorkerThread() {
        // Recreates the thread if it was never started or has exited, so the handler is bound to a
        // running looper.
        if (mWorkerThread == null || !mWorkerThread.isAlive()) {
            mWorkerThread = new HandlerThread("PowerInsightWorker");
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
        }
    }

    @Override
    public void offerPowerInsightIBinder(final IBinder binder) {
        sPowerInsightService = IPowerInsightClient.Stub.asInterface(binder);

        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    binder.unlinkToDeath(this, 0);
                    sPowerInsightService = null;
                    unregisterContentObserver();
                    Log.w(TAG, "PowerInsight service binder died");
                }
            }, 0);
        } catch (Exception e) {
            Log.e(TAG, "offerpowerinsightIBinder", e);
        }
        if (mContext == null) {
            Log.e(TAG, "Context not set, skipping provider activation");
            return;
        }
        // Resolver for the system user, so the observer watches the system user's provider
        // whatever user the caller runs as.
        mContentResolver = mContext.getContentResolverForUser(
                UserHandle.SYSTEM);
        updateProvider();
        registerContentObserver();
    }

    private void updateProvider() {
        // Posted to the worker thread; the result arrives later in
        // ConfigQueryHandler.onQueryComplete, not before this method returns.
        mWorkerHandler.post(() -> {
            mAsyncHandler.startQuery(
                    0, // 查询令牌
                    null, // 用户指针
                    AUDIO_URI, // 内容 URI
                    new String[]{"value"}, // 要查询的列
                    null, // 选择条件
                    null, // 选择参数
                    null // 排序顺序
            );
            Log.w(TAG, "start query");
        });
    }

    private void registerContentObserver() {
        // Keeps one registration across repeated offers of a client binder.
        if (mRegisteredObserver != null) {
            Log.w(TAG, "Observer already registered");
            return;
        }

        mRegisteredObserver = new PolicyChangeObserver(mWorkerHandler);
        try {
            mContentResolver.registerContentObserver(
                    CONFIG_PROVIDER,
                    true,
                    mRegisteredObserver
            );
            Log.i(TAG, "Registered ContentObserver for: " + CONFIG_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, "Failed to register ContentObserver for: " + CONFIG_PROVIDER, e);
            // Cleared so a later offer can try to register again.
            mRegisteredObserver = null;
        }
    }

    private void unregisterContentObserver() {
        // The field is cleared only when unregistering succeeds, so after a failed attempt
        // registerContentObserver treats the observer as still registered.
        if (mRegisteredObserver != null && mContentResolver != null) {
            try {
                mContentResolver.unregisterContentObserver(mRegisteredObserver);
                mRegisteredObserver = null;
                Log.i(TAG, "Unregistered ContentObserver");
            } catch (Exception e) {
                Log.e(TAG, "Failed to unregister observer", e);
            }
        }
    }


    @Override
    public long getUidRxBytes(int uid) {
        // Clearing the identity makes the lookup run with this process's permissions; restoring it
        // in finally gives the caller's identity back for the rest of the binder call.
        long callingUidToken = Binder.clearCallingIdentity();
        try {
            return android.net.TrafficStats.getUidRxBytes(uid);
        } finally {
            Binder.restoreCallingIdentity(callingUidToken);
        }
    }


    /**
     * Share of elapsed uptime spent in user plus system time, as a whole percent rounded down.
     * Example: 30 user plus 20 system over 200 uptime gives 100*50/200 = 25.
     */
    private int getCpuPercent(ProcessCpuTracker.Stats st) {
        return (int) computeRatio(st.rel_utime + st.rel_stime, st.rel_uptime);
    }

    /**
     * Multiplies before dividing so integer division keeps the percent. A zero denominator, as in
     * a sample with no elapsed time, yields 0. Example: 1 over 3 gives 100/3 = 33.
     */
    private long computeRatio(long numerator, long denominator) {
        if (denominator == 0) {
            return 0;
        }
        return 100 * numerator / denominator;
    }

    /**
     * Fallback UID source that parses the first number after "Uid:" in /proc/<pid>/status, the
     * real UID. Returns 0 for a non-positive pid, a missing line, an unreadable file (for example
     * after the process exits) or a bad number, so callers cannot tell failure from root.
     */
    private int readUidFromStatus(int pid) {
        if (pid <= 0) {
            return 0;
        }
        final String statusPath = "/proc/" + pid + "/status";
        try (BufferedReader reader = new BufferedReader(new FileReader(statusPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // Splitting "Uid:\t1000\t1000" on whitespace gives "Uid:", "1000", "1000", so
                    // index 1 is the first id.
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length >= 2) {
                        return Integer.parseInt(parts[1]);
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "Failed to read UID from " + statusPath + ": " + e);
        }
        return 0;
    }

    @Override
    public List<PowerInsightCpuStats> getProcessCpuStats(int flags) {
        final long callingUidToken = Binder.clearCallingIdentity();
        List<PowerInsightCpuStats> processCpuStateList = null;
        try {
            processCpuStateList = new ArrayList<>();
            ProcessCpuTracker processCpuTracker = getOrCreateTracker(flags);
            // Locks the tracker so concurrent callers with the same flags cannot update it while
            // another is reading its working stats.
            synchronized (processCpuTracker) {
                processCpuTracker.update();
                final int size = processCpuTracker.countWorkingStats();
                for (int i = 0; i < size; i++) {
                    ProcessCpuTracker.Stats st = processCpuTracker.getWorkingStats(i);
                    PowerInsightCpuStats powerInsightCpuStats = new PowerInsightCpuStats();
                    powerInsightCpuStats.setCpuUsage(getCpuPercent(st));
                    powerInsightCpuStats.setCpuWorkTime(st.rel_utime + st.rel_stime);
                    powerInsightCpuStats.setPid(st.pid);
                    int uid = st.uid;
                    // A zero uid from the tracker is treated as unknown and read again from /proc;
                    // if that also fails, the entry keeps 0.
                    if (uid == 0) {
                        uid = readUidFromStatus(st.pid);
                    }
                    powerInsightCpuStats.setUid(uid);
                    powerInsightCpuStats.setProcessName(st.name);
                    processCpuStateList.add(powerInsightCpuStats);
                }
            }
            Log.d(TAG, "getProcessCpuStats size " + processCpuStateList.size());
        } finally {
            Binder.restoreCallingIdentity(callingUidToken);
        }
        return processCpuStateList;
    }

    @Override
    public long getUidTxBytes(int uid) {
        long callingUidToken = Binder.clearCallingIdentity();
        try {
            return android.net.TrafficStats.getUidTxBytes(uid);
        } finally {
            Binder.restoreCallingIdentity(callingUidToken);
        }
    }

    @Override
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        long callingUidToken = Binder.clearCallingIdentity();
        try {
            SubscriptionManager subscriptionManager =
                    ActivityThread.currentApplication().getSystemService(SubscriptionManager.class);
            return subscriptionManager.getActiveSubscriptionInfoList();
        } finally {
            Binder.restoreCallingIdentity(callingUidToken);
        }
    }

    @Override
    public SubscriptionInfo getActiveSubscriptionInfo(int subId) {
        long callingUidToken = Binder.clearCallingIdentity();
        try {
            SubscriptionManager subscriptionManager =
                    ActivityThread.currentApplication().getSystemService(SubscriptionManager.class);
            return subscriptionManager.getActiveSubscriptionInfo(subId);
        } finally {
            Binder.restoreCallingIdentity(callingUidToken);
        }
    }

    @Override
    public long getRefreshRateNoForLtpo() {
        long callingUidToken = Binder.clearCallingIdentity();
        try {
            return getCurrentFrameNoBinder();
        } finally {
            Binder.restoreCallingIdentity(callingUidToken);
        }
    }

    /**
     * Sends a transaction carrying only the interface token and reads one int from the reply. It
     * returns 0 when the service is missing or the call throws, so 0 also stands for failure.
     */
    public long getCurrentFrameNoBinder() {
        long result = 0;
        try {
            // 1. 获取SurfaceFlinger的Binder引用
            IBinder surfaceFlinger = ServiceManager.getService("SurfaceFlinger");
            if (surfaceFlinger == null) {
                Log.e(TAG,"Service not found");
                return result;
            }

            // 2. 准备Parcel对象
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // 3. 写入接口描述符
                String interfaceDescriptor = "android.ui.ISurfaceComposer";
                data.writeInterfaceToken(interfaceDescriptor);

                // 4. 执行事务 (方法代码31105)
                surfaceFlinger.transact(31105, data, reply, 0);

                // 5. 读取返回值
                result = reply.readInt();
            } finally {
                // 6. 回收Parcel对象
                data.recycle();
                reply.recycle();
            }

        } catch (Exception e) {
            Log.e(TAG,"Error calling service", e);
        }
        return result;
    }

    /**
     * The bundle is read directly, so it must be non-null whenever a client is set. The event is
     * passed on even when no session bookkeeping happens, and failures in the client call are only
     * logged.
     */
    public void notifyEvent(int type, Bundle bundle) {
        if (sPowerInsightService == null) {
            Log.e(TAG, "sPowerInsightService null!");
            return;
        }

        // Event 5 carries the final volume
        if (type == 5 && !isAudioEnable.get()) {
            Log.e(TAG, "not update final volume due to audiocollector disable!");
            return;
        }

        // -1 marks a missing key. Example: type 1 with session 7 and uid 10050 stores an entry
        // under 7, and a later type 2 with session 7 removes it. A type 1 event without a uid is
        // still forwarded but not recorded.
        int session = bundle.getInt("session", -1);
        if (type == 1 && session != -1) {
            int uid = bundle.getInt("uid", -1);
            if (uid != -1) {
                mActiveSessionsMap.put(session, new ActiveSessionInfo(uid, session));
                Log.w(TAG, "Added session: " + session + " for uid: " + uid);
            }
        } else if (type == 2 && session != -1) {
            mActiveSessionsMap.remove(session);
            Log.w(TAG, "Removed session: " + session);
        }

        try {
            sPowerInsightService.notifyEvent(type, bundle);
        } catch (Exception e) {
            Log.e(TAG, "notifyKeyEvent failed", e);
        }
    }

    @Override
    public List<ActiveSessionInfo> getActiveSessions() {
        try {
            synchronized (mActiveSessionsMap) {
                Collection<ActiveSessionInfo> values = mActiveSessionsMap.values();
                return new ArrayList<>(values);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting active sessions", e);
            return Collections.emptyList();
        }
    }
}
