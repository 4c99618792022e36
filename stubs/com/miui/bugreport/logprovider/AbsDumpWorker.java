package com.miui.bugreport.logprovider;

import android.content.Context;

/**
 * Stand-in for the bug-report app's dump worker base: an app names a subclass to the bug-report log
 * provider ({@link DumpLogProvider}), which runs it when a bug report asks the app for its logs.
 */
public abstract class AbsDumpWorker {
    public abstract void run(Context context);
}
