/*
 * Throws IllegalStateException with the given message when called on the Android main looper
 * thread, so blocking work can refuse to run there.
 */
package com.xiaomi.e2ee.utils;

import android.os.Looper;

public class ThreadGuard
{
    public static void checkNotRunInMainThread(String message)
    {
        Thread mainThread = Looper.getMainLooper().getThread();
        Thread currentThread = Thread.currentThread();

        if (mainThread.equals(currentThread))
        {
            throw new IllegalStateException(message);
        }
    }
}
