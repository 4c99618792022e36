/*
 * Wraps the "miui.snapshot.service" binder interface in a lazily created process-wide singleton.
 * Each public method forwards one call to ISnapshotService and catches any Exception, logging it
 * under the method's name. Void methods then return normally and the boolean method returns false,
 * so a failed call and a negative answer look the same to the caller. The service handle is looked
 * up once, when the singleton is built, and is reused for every later call.
 */
package miui.snapshot;

import android.content.Context;
import android.os.ServiceManager;
import android.util.Slog;

public class SnapshotManager {
    private static final String TAG = SnapshotManager.class.getSimpleName();
    private static final String SNAPSHOT_SERVICE_NAME = "miui.snapshot.service";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SnapshotManager sInstance = null;

    private final Context mContext;
    private final ISnapshotService mService;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SnapshotManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SnapshotManager.class) {
                if (sInstance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold on to a short-lived component context.
                    sInstance = new SnapshotManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private SnapshotManager(Context context) {
        mContext = context;
        // Resolved once here and never refreshed; every method below depends on this handle.
        mService = ISnapshotService.Stub.asInterface(ServiceManager.getService(SNAPSHOT_SERVICE_NAME));
    }

    public void dropSnapshotBackAll() {
        try {
            mService.dropSnapshotBackAll();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshotBackAll(): ", e);
        }
    }

    public void dropSnapshotBack() {
        try {
            mService.dropSnapshotBack();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshotBack(): ", e);
        }
    }

    public void startSnapshotBack() {
        try {
            mService.startSnapshotBack();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshotBack(): ", e);
        }
    }

    public void startSnapshot1Back() {
        try {
            mService.startSnapshot1Back();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshot1Back(): ", e);
        }
    }

    /**
     * Returns the service's answer, or false when the call throws.
     */
    public boolean startSnapshot1BackonSpecialScene(long userFreeSize) {
        try {
            return mService.startSnapshot1BackonSpecialScene(userFreeSize);
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshot1BackonSpecialScene(long userFreeSize): ", e);
            return false;
        }
    }

    public void dropSnapshot1Back() {
        try {
            mService.dropSnapshot1Back();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshot1Back(): ", e);
        }
    }

    public void startSnapshot2BackUser() {
        try {
            mService.startSnapshot2BackUser();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshot2BackUser(): ", e);
        }
    }

    public void startSnapshot2BackUser2() {
        try {
            mService.startSnapshot2BackUser2();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshot2BackUser2(): ", e);
        }
    }

    public void startSnapshot2BackSystem() {
        try {
            mService.startSnapshot2BackSystem();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshot2BackSystem(): ", e);
        }
    }

    public void startSnapshot2BackAll() {
        try {
            mService.startSnapshot2BackAll();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshot2BackAll(): ", e);
        }
    }

    public void dropSnapshot2BackUser() {
        try {
            mService.dropSnapshot2BackUser();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshot2BackUser(): ", e);
        }
    }

    public void dropSnapshot2BackUser2() {
        try {
            mService.dropSnapshot2BackUser2();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshot2BackUser2(): ", e);
        }
    }

    public void dropSnapshot2BackSystem() {
        try {
            mService.dropSnapshot2BackSystem();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshot2BackSystem(): ", e);
        }
    }

    public void dropSnapshot2BackAll() {
        try {
            mService.dropSnapshot2BackAll();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshot2BackAll(): ", e);
        }
    }
}
