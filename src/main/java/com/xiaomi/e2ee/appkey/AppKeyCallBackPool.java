/*
 * Recycles callback objects through a thread-safe queue: getBinder takes a queued one, or creates
 * a new one when the queue is empty, and recycle puts one back for a later request to reuse.
 */
package com.xiaomi.e2ee.appkey;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppKeyCallBackPool {
    public static final Queue<OnGetAppKeyCallback> sGetAppKeyCallBackPool = new ConcurrentLinkedQueue<>();

    public static OnGetAppKeyCallback getBinder() {
        OnGetAppKeyCallback appKeyCallback = sGetAppKeyCallBackPool.poll();
        if (appKeyCallback == null) {
            appKeyCallback = new OnGetAppKeyCallback();
        }

        return appKeyCallback;
    }

    public static void recycle(OnGetAppKeyCallback callback) {
        sGetAppKeyCallBackPool.offer(callback);
    }
}
