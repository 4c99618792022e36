/*
 * Zygote start-up hooks: recording zygote pids in persistent properties, loading the sobridge
 * library, answering USAP and 32-bit lazy-preload policy queries, and appending boot events to
 * /proc/bootprof. Boot events are written only on three board platforms, detected once at class
 * load from ro.board.platform.
 */
package com.android.internal.os;

import android.os.SystemProperties;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZygoteInitImpl extends ZygoteInitStub {

    private static final String TAG = "ZygoteInitImpl";

    private static final boolean IS_SUN = "sun".equals(SystemProperties.get("ro.board.platform"));
    private static final boolean IS_FRANKLIN = "O1_asic".equals(SystemProperties.get("ro.board.platform"));
    private static final boolean IS_CANOE = "canoe".equals(SystemProperties.get("ro.board.platform"));
    /**
     * Computed once at class load; addBootEvent returns immediately when it is false.
     */
    private static boolean BootEvent = IS_SUN || IS_FRANKLIN || IS_CANOE;

    @Override
    public void setLastZygotePid() {
        // The parent pid is taken as the zygote pid. When it differs from the stored start pid,
        // the old value moves to last_pid and the parent pid is stored. For example, with stored
        // "-1" and parent 612, last_pid becomes "-1" and start_pid becomes "612".
        // RuntimeInitImpl.onJE copies start_pid into crash events.
        String zygote_pid = SystemProperties.get("persist.sys.zygote.start_pid", "-1");
        if(Integer.parseInt(zygote_pid) != android.os.Process.myPpid() ) {
            SystemProperties.set("persist.sys.zygote.last_pid", zygote_pid);
            SystemProperties.set("persist.sys.zygote.start_pid", String.valueOf(android.os.Process.myPpid()));
        }
    }

    @Override
    public void loadSoBridge(){
        try {
            Log.i(TAG, "Load sobridge");
            // A missing library is only logged, so start-up carries on without it.
            System.loadLibrary("sobridge");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "can't loadLibrary sobridge", e);
        }
    }

    @Override
    public boolean checkUsapAllowed(boolean is64Bit) {
        // USAP is allowed only for the 64-bit zygote.
        return is64Bit ? true : false;
    }

    /* Whether the 32 bit zygote should use lazy preload. */
    public boolean checkUsingZygote32LazyLoad() {
        if (SystemProperties.getBoolean("ro.vendor.mi_support_zygote32_lazyload", false)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes the event text as bytes in the default charset. Open and write errors are logged
     * under BOOTPROF, and the stream is closed in finally whenever it was opened.
     */
    public void addBootEvent(String bootevent) {
        if (!BootEvent){
            return;
        }
        FileOutputStream fbp =null;
        try {
            fbp = new FileOutputStream("/proc/bootprof");
            fbp.write(bootevent.getBytes());
            fbp.flush();
        } catch (FileNotFoundException e) {
            Log.e("BOOTPROF", "Failure open /proc/bootprof, not found!", e);
        } catch (java.io.IOException e) {
            Log.e("BOOTPROF", "Failure open /proc/bootprof entry", e);
        } finally {
            if (fbp != null) {
                try {
                    fbp.close();
                } catch (java.io.IOException e) {
                    Log.e("BOOTPROF", "Failure close /proc/bootprof entry", e);
                }
            }
        }
    }
}
