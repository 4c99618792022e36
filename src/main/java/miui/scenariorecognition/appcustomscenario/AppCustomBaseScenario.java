/*
 * Base for in-process scenario plugins. Construction runs verify, which throws unless an
 * ActivityThread is given, every scenario type is switched on in the settings map (falling back to
 * getDefaultState), and customCondition holds. The plugin manager catches that throw and skips the
 * plugin. Subclasses report state through the AppScenarioStub singleton, stamping each report with
 * elapsedRealtime. Their work runs on the Handler supplied by setHandler. Callbacks are wrapped in
 * binder stubs that are kept per callback.
 */
package miui.scenariorecognition.appcustomscenario;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Slog;

import miui.scenariorecognition.AppScenarioStub;
import miui.scenariorecognition.IScenarioRecognitionCallback;
import miui.scenariorecognition.RimParameter;
import miui.scenariorecognition.ScenarioRecognitionCallback;
import miui.scenariorecognition.ScenarioRecognitionSettings;

public abstract class AppCustomBaseScenario {
    private static final String TAG = "AppCustomBaseScenario";
    public AppCustomBaseScenario() {
        // Always throws, so subclasses must chain to the ActivityThread constructor. The manager
        // also looks that constructor up reflectively.
        throw new UnsupportedOperationException("The constructor with parameters must be called");
    }

    public AppCustomBaseScenario(ActivityThread activityThread) {
        // Assigned before verify because overrides such as customCondition read it. Those
        // overrides run during super construction, before any subclass field initializer, so they
        // must not rely on subclass fields.
        this.mActivityThread = activityThread;
        verify();
    }

    protected abstract ArraySet<Long> getScenarioTypes();

    protected abstract Object method(int method, Object... args);

    protected abstract String name();

    protected boolean customCondition() {
        return true;
    }

    protected void post(Runnable r) {
        // Before setHandler runs, this falls back to a Handler on the calling thread's Looper.
        // Constructing one throws if that thread has no Looper.
        if (mHandler == null) {
            Slog.e(TAG, "post: mHandler is null");
            mHandler = new Handler();
        }
        mHandler.post(r);
    }

    protected void postDelayed(Runnable r, long delayMillis) {
        if (mHandler == null) {
            Slog.e(TAG, "postDelayed: mHandler is null");
            mHandler = new Handler();
        }
        mHandler.postDelayed(r, delayMillis);
    }

    protected boolean getDefaultState() {
        return false;
    }

    private void verify() {
        // allMatch on an empty set is true, so a plugin that declares no types passes this check.
        boolean isComponentEnable = getScenarioTypes().stream().allMatch(type -> isComponentEnabled(type, getDefaultState()));
        boolean customCondition = customCondition();
        if (mActivityThread == null || !isComponentEnable || !customCondition) {
            throw new RuntimeException(getClass().getSimpleName() + " is disabled, c: " + isComponentEnable + ", custom condition: " + customCondition);
        }
    }

    private boolean isComponentEnabled(long type, boolean defaultValue) {
        // Example: for a type missing from the map, a plugin whose default is true counts as
        // enabled. One whose default is false counts as disabled unless the map holds true for
        // that type.
        if (ScenarioRecognitionSettings.sComponentSwtich.containsKey(type)) {
            return ScenarioRecognitionSettings.sComponentSwtich.get(type);
        }
        return defaultValue;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    protected void setScenarioState(long type, boolean active) {
        setScenarioState(type, SystemClock.elapsedRealtime(), active, null);
    }

    protected void setScenarioState(long type, boolean active, RimParameter rp) {
        setScenarioState(type, SystemClock.elapsedRealtime(), active, rp);
    }

    protected void setScenarioState(long type, long timestamp, boolean active, RimParameter rp) {
        AppScenarioStub.getInstance().setScenarioState(type, timestamp, active, rp);
    }

    protected void notifyScenarioChanged(long type, boolean active, RimParameter rp) {
        // Uses the stub's notifyScenarioChanged path rather than setScenarioState.
        AppScenarioStub.getInstance().notifyScenarioChanged(type, SystemClock.elapsedRealtime(), active, rp);
    }

    protected void registerScenarioCallback(long scenario, ScenarioRecognitionCallback callback) {
        if (callback == null) {
            Slog.e(TAG, "registerScenarioCallback: callback is null");
            return;
        }
        // The stub passes the callback a local elapsedRealtime taken on receipt, because the
        // remote call carries no timestamp.
        IScenarioRecognitionCallback.Stub callbackStub = mRegisterCallbacks.containsKey(callback) ? mRegisterCallbacks.get(callback) : new IScenarioRecognitionCallback.Stub() {
            @Override
            public void onScenarioChanged(long type, boolean active, RimParameter rp) {
                callback.onScenarioChanged(type, SystemClock.elapsedRealtime(), active, rp);
            }
        };
        // Keeps the stub per callback so unregister can hand the same binder object back to the
        // service. Registering the same callback again reuses the stored stub.
        mRegisterCallbacks.put(callback, callbackStub);
        AppScenarioStub.getInstance().registerScenarioCallback(scenario, callbackStub);
    }

    protected void unregisterScenarioCallback(long scenario, ScenarioRecognitionCallback callback) {
        if (callback == null) {
            Slog.e(TAG, "unregisterScenarioCallback: callback is null");
            return;
        }
        // For a callback that was never registered, get returns null and that null is passed on.
        // The map entry is not removed, so registering the same callback later reuses its old
        // stub.
        AppScenarioStub.getInstance().unregisterScenarioCallback(scenario, mRegisterCallbacks.get(callback));
    }

    private final ArrayMap<ScenarioRecognitionCallback, IScenarioRecognitionCallback.Stub> mRegisterCallbacks = new ArrayMap<>();
    protected ActivityThread mActivityThread;
    /**
     * Set by the manager to its shared handler thread. Stays null only when a plugin is used
     * before setHandler.
     */
    private Handler mHandler;
}
