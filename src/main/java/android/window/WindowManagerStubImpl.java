/*
 * Forwards window-related requests to a service-side stub obtained once, at construction, through
 * ActivityManager's getServiceStub for "window". Each call is skipped when that stub is null, and
 * a RemoteException is logged and swallowed.
 */
package android.window;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.util.Slog;

public class WindowManagerStubImpl implements WindowManagerStub {
    private static String TAG = "WindowManagerStub";

    private IWindowManagerStub mServiceStub;

    public WindowManagerStubImpl() {
        try {
            mServiceStub = IWindowManagerStub.Stub.asInterface(
                    ActivityManager.getService().getServiceStub("window"));
        } catch (RemoteException e) {
            Slog.e(TAG, "failed to get getServiceStub ", e);
        }
    }

    public void updateDockHierarchy(int toState) {
        if (mServiceStub != null) {
            try {
                mServiceStub.updateDockHierarchy(toState);
            } catch (RemoteException e) {
                // Only the method name is logged, not the exception itself.
                Slog.e(TAG, "updateDockHierarchy failed.");
            }
        }
    }

    // Notify this to service side
    // when activity(in home) which will be opened is about to start.
    public void notifyActivityWillStartFromHome() {
        if (mServiceStub != null) {
            try {
                mServiceStub.notifyActivityWillStartFromHome();
            } catch (RemoteException e) {
                Slog.e(TAG, "notifyActivityWillStartFromHome failed.");
            }
        }
    }
}
