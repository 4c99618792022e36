/*
 * Client-side AppScenarioStub that forwards scenario state, queries and callback registration to a
 * binder service looked up by name. The varargs method and plugin creation go to an in-process
 * AppCustomScenarioManager instead. One instance is created lazily by getInstance. When the
 * settings flag is off, both delegates stay null and every call does nothing or returns 0 or null.
 * RemoteExceptions are printed and swallowed, so callers only see those same defaults. States of
 * type 516 depend on setScrollingMainThreadId having run first.
 */
package miui.scenariorecognition;

import android.app.ActivityThread;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Trace;

import java.util.Map;

import miui.scenariorecognition.appcustomscenario.AppCustomScenarioManager;

public class ScenarioRecognitionManager implements AppScenarioStub {
    private static final String TAG = "ScenarioRecognitionManager";
    private static final String SERVICE_NAME = "scenariorecognition";
    private static ScenarioRecognitionManager sInstance = null;
    private IScenarioRecognitionManager mService = null;
    private AppCustomScenarioManager mAppCustomScenarioManager;
    /**
     * Stays 0 until setScrollingMainThreadId runs. Until then every type-516 state is dropped,
     * because no thread reports a tid of 0.
     */
    private int mScrollingMainThreadId;
    private HandlerThread mHandlerThread;

    public static ScenarioRecognitionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScenarioRecognitionManager();
        }

        return sInstance;
    }

    public ScenarioRecognitionManager() {
        // Returning early leaves mService and mAppCustomScenarioManager null, which turns every
        // method below into a no-op.
        if (!ScenarioRecognitionSettings.sMirimEnable) {
            return;
        }

        // If nothing is registered under SERVICE_NAME, getService yields null, asInterface keeps
        // it null, and each remote call below is skipped.
        mService = IScenarioRecognitionManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));

        mAppCustomScenarioManager = new AppCustomScenarioManager();
    }

    /**
     * record the main thread id (equal to the pid); scrolling states from other threads are ignored
     */
    public void setScrollingMainThreadId(){
        mScrollingMainThreadId=android.os.Process.myPid();
    }

    /**
     * notify scenario state
     *
     * @param type
     * @param timestamp
     * @param active
     */
    public void setScenarioState(long type, long timestamp, boolean active) {
        // Passes a null parameter to the RimParameter overload, so the type-516 thread filter
        // still applies.
        setScenarioState(type, timestamp, active, (RimParameter) null);
    }

    /**
     * notify scenario state
     *
     * @param type
     * @param timestamp
     * @param active
     * @param rp
     */
    @Override
    public void notifyScenarioChanged(long type, long timestamp, boolean active, RimParameter rp) {
        // Unlike setScenarioState, this path has no type-516 thread filter. The trace section is
        // closed in finally, so begin and end stay paired even when the remote call throws.
        if (mService != null) {
            try {
                Trace.traceBegin(8L, "notifyScenarioChanged:" + type + "-" + active);
                mService.notifyScenarioChanged(type, timestamp, active, rp);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                Trace.traceEnd(8L);
            }
        }
    }

    @Override
    public void setScenarioState(long type, long timestamp, boolean active, RimParameter rp) {
        // Example: a type-516 state sent from a worker thread, whose tid differs from the pid,
        // returns before any IPC. States of every other type pass from any thread.
        if ((type == 516L) && (android.os.Process.myTid()!=mScrollingMainThreadId)) {
            return;
        }
        if (mService != null) {
            try {
                Trace.traceBegin(8L, "setScenarioState:" + type + "-" + active);
                mService.setScenarioState(type, timestamp, active, rp);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                Trace.traceEnd(8L);
            }
        }
    }

    public void setScenarioState(long type, long timestamp, boolean active, PluginParameter pp) {
        // Converts the plugin parameter through a Bundle into a RimParameter, keeping null as
        // null. The call then goes through the filtered overload above.
        setScenarioState(type, timestamp, active, pp == null ? (RimParameter) null : RimParameter.from(pp.toBundle()));
    }

    /**
     * get current scenario
     */
    public long getCurrentScenario() {
        if (mService != null) {
            try {
                return mService.getCurrentScenario();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The same 0 comes back when the service is missing and when the call fails, so callers
        // cannot tell either case apart from a real result of 0.
        return 0;
    }

    /**
     * get scenario
     *
     * @param timestamp
     */
    public long getScenario(long timestamp) {
        if (mService != null) {
            try {
                return mService.getScenario(timestamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * register scenario Callback
     * @param scenario
     * @param callback
     */
    @Override
    public void registerScenarioCallback(long scenario, IScenarioRecognitionCallback callback) {
        if (mService != null) {
            try {
                mService.registerScenarioCallback(scenario, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * unRegister scenario Callback
     * @param scenario
     * @param callback
     */
    @Override
    public void unregisterScenarioCallback(long scenario, IScenarioRecognitionCallback callback) {
        if (mService != null) {
            try {
                mService.unregisterScenarioCallback(scenario, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method
     * @param scenario
     * @param methodId
     * @param dataInput
     */
    public Map<String, RimParameter> method(long scenario, int methodId, RimParameter dataInput) {
        if (mService != null) {
            try {
                return mService.method(scenario, methodId, dataInput);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Null means either no service or a failed remote call.
        return null;
    }


    @Override
    public Map<String, Object> method(long type, int method, Object... args) {
        // Handled locally, with no IPC. The returned map holds one entry per plugin registered for
        // the type.
        if (mAppCustomScenarioManager != null) {
            return mAppCustomScenarioManager.method(type, method, args);
        }
        return null;
    }

    @Override
    public void createScenarioPluginsIfNeed(ActivityThread activityThread) {
        // A no-op when the feature is disabled, because the plugin manager was never created.
        if (mAppCustomScenarioManager != null) {
            mAppCustomScenarioManager.createScenarioPluginsIfNeed(activityThread);
        }
    }
}
