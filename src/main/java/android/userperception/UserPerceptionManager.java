/*
 * Wraps the binder service registered as userperception, looked up lazily through a process-wide
 * Singleton. queryPermission maps a scene to a feature id with getCapacity, asks the service and
 * keeps the answer in mPermissionCode. registerListener reuses that stored code for any scene with
 * a feature id, so queryPermission must run first or registration returns the initial -1000. The
 * code is stored per instance and shared across scenes. Each remote call catches RemoteException,
 * logs it and returns a fallback instead of throwing.
 */
package android.userperception;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Singleton;
import android.util.Slog;

public class UserPerceptionManager {
    private static final String TAG = "UserPerceptionManager";
    private static final Singleton<IUserPerceptionManager> IUserPerceptionManagerSingleton =
            new Singleton<IUserPerceptionManager>() {
                @Override
                protected IUserPerceptionManager create() {
                    return IUserPerceptionManager.Stub.asInterface(ServiceManager.getService("userperception"));
                }
            };
    /**
     * 900000 ms is 15 minutes of elapsedRealtime, which counts from boot including deep sleep.
     */
    private long TIME_LIMIT = 900000;
    /**
     * Starts at -1000; each queryPermission call overwrites it, except for scenes without a
     * feature id.
     */
    private int mPermissionCode = -1000;


    public static IUserPerceptionManager getService() {
        return IUserPerceptionManagerSingleton.get();
    }

    public int queryPermission(int scene, boolean isRejectAlgoRequest, Context context, String packagename) {
        // The service is treated as unavailable until TIME_LIMIT ms after boot
        long curTime = SystemClock.elapsedRealtime();
        if (curTime <= TIME_LIMIT) {
            Slog.d(TAG, "Service Unavailable!");
            mPermissionCode = -1003;
            return mPermissionCode;
        }

        // Scenes without a feature id get 0 and leave mPermissionCode untouched.
        int featureId = getCapacity(scene);
        if (featureId == -1) {
            return 0;
        }

        try {
            int result = getService().queryPermission(featureId, isRejectAlgoRequest);
            mPermissionCode = result;
        } catch (RemoteException ex) {
            Slog.w(TAG, "remote exception happen");
            ex.printStackTrace();
            mPermissionCode = StateRecognition.RESULT_SERVER_REMOTE_EXCEPTION;
        }
        return mPermissionCode;
    }

    /**
     * For a scene with a feature id, any non-zero stored code, such as -1003 from an early query,
     * is returned without contacting the service. Otherwise the result is 0 whenever the remote
     * call does not throw, and timeout is passed on unchanged.
     */
    public int registerListener(int scene, IStateChangeListener callback, long timeout) {

        if (getCapacity(scene) != -1) {
            if (mPermissionCode != 0) {
                return mPermissionCode;
            }
        }

        int result = 0;
        try {
            getService().registerListener(scene, callback, timeout);
        } catch (RemoteException exception) {
            Slog.w(TAG, "remote exception happen");
            exception.printStackTrace();
            result = StateRecognition.RESULT_SERVER_REMOTE_EXCEPTION;
        }
        return result;
    }

    public void unregisterListener(int scene, IStateChangeListener callback) {
        try {
            getService().unregisterListener(scene, callback);
        } catch (RemoteException exception) {
            Slog.w(TAG, "remote exception happen");
            exception.printStackTrace();
        }
    }

    /**
     * Behaves like the two-argument form; context and packagename are not forwarded.
     */
    public void unregisterListener(int scene, IStateChangeListener callback, Context context, String packagename) {
        try {
            getService().unregisterListener(scene, callback);
        } catch (RemoteException exception) {
            Slog.w(TAG, "remote exception happen");
            exception.printStackTrace();
        }
    }

    /**
     * On RemoteException the empty initial value is returned.
     */
    public String getCurrentScene(){
        String currentScene = "";
        try {
            currentScene = getService().getCurrentScene();
        } catch (RemoteException exception) {
            Slog.w(TAG, "remote exception happen");
            exception.printStackTrace();
        }
        return currentScene;
    }

    // Maps a scene to the feature id checked by queryPermission, or -1 if none applies
    public int getCapacity(int scene) {
        int featureId = -1;
        switch (scene) {
            case StateRecognition.AI_SUBWAY_DETECT:
            case StateRecognition.AI_AIRPORT_DETECT:
            case StateRecognition.AI_HIGHSPEED_RAILWAY_DETECT:
            case StateRecognition.AI_RAILWAY_DETECT:
            case StateRecognition.AI_SERVICEZONE_DETECT:
            case StateRecognition.AI_CONCERT_DETECT:
                featureId = 3007;
                break;
            case StateRecognition.AI_HOME_DETECT:
            case StateRecognition.AI_COMPANY_DETECT:
                featureId = 3001;
                break;
        }

        return featureId;
    }
}
