/*
 * Implements MiuiSnapshotStub by forwarding its single drop request to the process-wide
 * SnapshotManager.
 */
package miui.snapshot;

import android.content.Context;
import android.memory.MiuiSnapshotStub;
import android.util.Slog;

public class SnapshotImpl extends MiuiSnapshotStub {
    private static final String TAG = "SnapshotImpl";

    public void dropSnapshotBack(Context mContext) {
        SnapshotManager snapshotManager = SnapshotManager.getInstance(mContext);
        try {
            // Any exception from the manager call is caught and logged, so callers of the stub
            // never see a failure.
            Slog.d(TAG, "dropSnapshotBackAll in SnapshotImpl");
            snapshotManager.dropSnapshotBackAll();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshotBackAll(Context mContext) in SnapshotImpl: ", e);
        }
    }
}
