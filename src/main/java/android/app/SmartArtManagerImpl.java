/*
 * Calls VMRuntime's disableArtRuntime while an app's frames are drawn and enableArtRuntime shortly
 * afterwards, or does either on request. init decides whether the feature applies to this process
 * and creates the handler H on the main looper. Frame callbacks and onSmartArt then queue messages
 * that H turns into reflective calls. mHasNotifyArt is shared by these callers and H, so each
 * disable is followed by at most one enable.
 */
package android.app;

import android.content.Context;
import android.miui.R;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Slog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmartArtManagerImpl implements SmartArtManager{
    private static final String TAG = "SmartArtRuntime";

    private static final boolean sDebug = SystemProperties.getBoolean("persist.sys.smart_art_runtime.debug",false);

    private static final String SMART_GC_LIST = "cloud_smart_gc_list";
    private static final boolean mSmartGcLocalEnable = SystemProperties.getBoolean("persist.sys.smart_gc.enable",true);
    private static final boolean mSmartGcCloudEnable = SystemProperties.getBoolean("persist.sys.smart_gc_cloud.enable",true);
    private static final boolean mSmartSystemLocalEnable = SystemProperties.getBoolean("persist.sys.smart_art_system.enable",false);
    private static final boolean mSmartSystemCloudEnable = SystemProperties.getBoolean("persist.sys.smart_art_system_cloud.enable",true);

    private boolean sIsCN = "CN".equalsIgnoreCase(SystemProperties.get("ro.miui.region", ""));

    private H mH;

    /**
     * Set only by the background thread in initApp, and volatile so that the frame callbacks see
     * it. While it is false, doFrameStart and doFrameEnd do nothing.
     */
    private volatile boolean mSmartGcEnable = false;
    /**
     * True from the moment a disable is queued until H handles an enable. It stops a second
     * disable from being queued and an enable from being sent without a disable before it.
     */
    private volatile boolean mHasNotifyArt = false;

    SmartArtManagerImpl(){

    }

    public void init(String processName, String currentPkg, Context context){
        // Isolated processes and non-"CN" regions leave mH null, so every later entry point
        // returns early.
        if(android.os.Process.isIsolated()){
            return;
        }

        if(!sIsCN){
            return;
        }

        final boolean is_system_server = ActivityThread.isSystem();
        if(is_system_server){
            initSystemServer();
        }else {
            initApp(processName, currentPkg, context);
        }
    }

    private void initApp(String processName, String currentPkg, Context context){
        // Only a package's main process takes part, because its process name equals the package
        // name; a process such as "pkg:remote" returns here.
        if (TextUtils.isEmpty(currentPkg) || TextUtils.isEmpty(processName) || !TextUtils.equals(currentPkg, processName)){
            Slog.e(TAG, "pkg or process null,not main process.");
            return ;
        }

        mH = new H(Looper.getMainLooper());

        // Both properties must allow it. The list is read off the main thread, so until that
        // finishes, or if it throws, mSmartGcEnable stays false and frames are not affected.
        if(mSmartGcLocalEnable && mSmartGcCloudEnable){
            final Context appContext = context;
            new Thread("SmartArtManagerImpl-init") {
                @Override
                public void run() {
                    try{
                        Set<String> smartGcList = parseSmartConfiguration(appContext, currentPkg, processName, R.array.smart_art_gc_packages, SMART_GC_LIST);

                        if(smartGcList.contains(currentPkg)){
                            mSmartGcEnable = true;
                        }
                    }catch (Exception e){
                        Slog.e(TAG, "parseSmartGcConfiguration error.");
                    }
                }
            }.start();
        }
    }

    private void initSystemServer(){
        // mSmartGcEnable is never set on this path, so in the system server only onSmartArt has an
        // effect.
        if(!mSmartSystemLocalEnable || !mSmartSystemCloudEnable){
            return;
        }

        mH = new H(Looper.getMainLooper());
    }

    private Set<String> parseSmartConfiguration(Context context, String currentPkg, String processName, int arraysID, String cloudCfg){
        // A non-empty settings value replaces the resource array. It is split on commas without
        // trimming, so "a,b" gives {a, b} but "a, b" gives {a, " b"}, and the second entry does
        // not match a package named b.
        final String cloudSmartList = Settings.System.getString(context.getContentResolver(), cloudCfg);
        String[] packages = null;
        Set<String> smartList = null;
        if (TextUtils.isEmpty(cloudSmartList)) {
            final List<String> xmlPackages = Arrays.asList(context.getResources().getStringArray(arraysID));
            smartList = new HashSet<>(xmlPackages);
            if(sDebug){
                Slog.i(TAG, "***************************** ");
                Slog.i(TAG, "pkg : " + currentPkg);
                Slog.i(TAG, "process : " + processName);
                Slog.i(TAG, "SmartArtManagerImpl: local SmartArtPackages : " + smartList.toString());
                Slog.i(TAG, "***************************** ");
            }
        } else {
            packages = cloudSmartList.split(",");
            smartList = new HashSet<>(Arrays.asList(packages));
            if(sDebug){
                Slog.i(TAG, "***************************** ");
                Slog.i(TAG, "pkg : " + currentPkg);
                Slog.i(TAG, "process : " + processName);
                Slog.i(TAG, "SmartArtManagerImpl: cloud SmartArtPackages : " + smartList.toString());
                Slog.i(TAG, "***************************** ");
            }
        }

        return smartList;
    }

    public void doFrameStart(){
        if(!mSmartGcEnable){
            return;
        }

        callDisable();
    }

    public void doFrameEnd(){
        if(!mSmartGcEnable){
            return;
        }

        // The enable runs 166 ms after this frame ends unless a new frame starts first and removes
        // it. With frames 16 ms apart, the runtime stays disabled until 166 ms after the last one.
        callEnable(H.FRAMEDELAY);
    }

    public void onSmartArt(boolean disable){
        if(mH == null){
            return;
        }

        if(disable){
            // An explicit disable goes to the front of the queue, ahead of messages already
            // waiting, and is queued only once until an enable is handled.
            if(!mHasNotifyArt){
                mHasNotifyArt = true;
                final Message msg_disable = mH.obtainMessage(H.MSG_DISABLE_ART);
                mH.sendMessageAtFrontOfQueue(msg_disable);
            }
        }else{
            // An explicit enable is sent with no delay. H checks the flag again, so if a delayed
            // frame enable also arrives, only the first enable calls the runtime.
            if (mHasNotifyArt){
                final Message msg_enable = mH.obtainMessage(H.MSG_ENABLE_ART);
                mH.sendMessage(msg_enable);
            }
        }
    }

    private void callDisable(){
        if(sDebug){
            Slog.i(TAG, "callDisable mHasNotifyArt : " + mHasNotifyArt);
        }

        if(mH == null){
            return;
        }

        if(!mHasNotifyArt){
            mHasNotifyArt = true;
            final Message msg_disable = mH.obtainMessage(H.MSG_DISABLE_ART);
            mH.sendMessage(msg_disable);
        }

        // The pending enable is removed even when no new disable is queued, so an enable scheduled
        // by an earlier frame end cannot undo the disable during this frame.
        if(mH.hasMessages(H.MSG_ENABLE_ART)){
            mH.removeMessages(H.MSG_ENABLE_ART);
        }
    }

    private void callEnable(long delay){
        if(sDebug){
            Slog.i(TAG, "callEnable delay : " + delay);
        }

        if(mH == null){
            return;
        }

        if(!mHasNotifyArt){
            return;
        }

        // The old enable is replaced, so only the latest frame end counts and the delay restarts
        // from this call.
        if(mH.hasMessages(H.MSG_ENABLE_ART)){
            mH.removeMessages(H.MSG_ENABLE_ART);
        }

        final Message msg_enable = mH.obtainMessage(H.MSG_ENABLE_ART);
        mH.sendMessageDelayed(msg_enable, delay);
    }

    class H extends Handler{

        public static final int MSG_ENABLE_ART = 110;
        public static final int MSG_DISABLE_ART = 111;

        public static final long FRAMEDELAY = 166;

        private static final int STATE_DISABLE = 0;
        private static final int STATE_ENABLE = 1;

        public H(Looper looper) {
            super(looper);
        }

        /**
         * With debug on, the two known codes get names and any other code gives "UNKNOWN"; with it
         * off, every code is printed as its decimal value.
         */
        String codeToString(int code) {
            if (sDebug) {
                switch (code) {
                    case MSG_ENABLE_ART: return "ENABLE";
                    case MSG_DISABLE_ART: return "DISABLE";
                }
            } else {
                return Integer.toString(code);
            }
            return "UNKNOWN";
        }

        @Override
        public void handleMessage(Message msg) {
            if (sDebug) Slog.v(TAG, ">>> handling: " + codeToString(msg.what));
            switch (msg.what) {
                case MSG_ENABLE_ART:{
                    // Only the first enable after a disable reaches the runtime; any later enable
                    // message finds the flag cleared and does nothing.
                    if(mHasNotifyArt){
                        mHasNotifyArt = false;
                        Trace.traceCounter(8L, "SmartArt", 0);
                        SmartArtRuntimeInvokeUtils.invoke(SmartArtRuntimeInvokeUtils.METHOD_ENABLE_ART_RUNTIME, 3);
                    }
                }
                    break;
                case MSG_DISABLE_ART:{
                    // The "SmartArt" trace counter is 1 while disabled and 0 after an enable, so
                    // disabled periods show up in a system trace.
                    Trace.traceCounter(8L, "SmartArt", 1);
                    SmartArtRuntimeInvokeUtils.invoke(SmartArtRuntimeInvokeUtils.METHOD_DISABLE_ART_RUNTIME, 3);
                }
                    break;
            }
        }
    }
}
