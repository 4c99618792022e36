/*
 * Client-side wrapper that binds in its constructor to an extra service stub exposed by the
 * activity manager. Task listing, dynamic log switches and asynchronous intent sending are routed
 * through that stub. If binding failed, mServiceStub stays null: task listing falls back to
 * ActivityTaskManager, the log switch returns false, and sendAsync returns without calling the
 * callback.
 */
package android.app;

import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Slog;

import java.util.List;

public class ActivityManagerStubImpl extends ActivityManagerStub {
    private static String TAG = "ActivityManagerStub";
    /**
     * Null when the constructor's lookup failed; every method checks it before use.
     */
    private IActivityManagerStub mServiceStub;

    public ActivityManagerStubImpl() {
        try {
            IBinder b = ActivityManager.getService().getServiceStub("activity");
            mServiceStub = IActivityManagerStub.Stub.asInterface(b);
        } catch (android.os.RemoteException e) {
            Slog.e(TAG, "failed to get getServiceStub ", e);
        }
    }

    /**
     * The fallback to ActivityTaskManager ignores displayId, both when no stub is bound and when
     * the remote call throws; the trace section is closed in finally on every path.
     */
    public List<ActivityManager.RunningTaskInfo> getTasksUnlock(int maxNum, int displayId) {
        if (mServiceStub == null) {
            return ActivityTaskManager.getInstance().getTasks(maxNum);
        }

        try {
            Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, "getTasksUnlock");
            return mServiceStub.getTasksUnlock(maxNum, displayId);
        } catch (Exception e) {
            Slog.d(TAG, "can't getTasksUnlock", e);
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        }
        return ActivityTaskManager.getInstance().getTasks(maxNum);
    }

    @Override
    public boolean updateSystemServerDynamicLog(String feature, boolean isOpen) {
        if (mServiceStub == null) {
            Slog.w(TAG, "mServiceStub is null, skip updateSystemServerDynamicLog");
            return false;
        }

        // Any exception from the remote call is logged and reported as false, the same result as
        // an unbound stub.
        try {
            return mServiceStub.updateSystemServerDynamicLog(feature, isOpen);
        } catch (Exception e) {
            Slog.w(TAG, "can't updateSystemServerDynamicLog", e);
        }
        return false;
    }

    // Sends the intent sender asynchronously and reports the result to the callback
    public void sendAsync(Context context, int code, Intent intent, String requiredPermission, Bundle options,
            IIntentSender mTarget, PendingIntent pIntent, IBinder whitelistToken,
            IIntentReceiver finishedReceiver, final PendingIntent.SendResultCallback callback) {

        if (mServiceStub == null) {
            Slog.w(TAG, "mServiceStub is null, skip sendAsync");
            return;
        }

        try {
            String resolvedTypeTmp;
            // The type is resolved with the caller's content resolver; a null intent sends a null
            // type.
            if (intent != null) {
                resolvedTypeTmp = intent.resolveTypeIfNeeded(context.getContentResolver());
            } else {
                resolvedTypeTmp = null;
            }

            if (context != null) {
                // For activity pending intents the options are rebuilt to carry the caller's
                // display id, starting from the given bundle or from makeBasic when none is given;
                // non-activity intents keep their options unchanged.
                if (pIntent.isActivity()) {
                    ActivityOptions activityOptions;
                    if (options != null) {
                        activityOptions = new ActivityOptions(options);
                    } else {
                        activityOptions = ActivityOptions.makeBasic();
                    }

                    activityOptions.setCallerDisplayId(context.getDisplayId());
                    options = activityOptions.toBundle();
                }
            }

            IApplicationThread app = ActivityThread.currentActivityThread().getApplicationThread();
            // The anonymous binder callback forwards a completed send with its result code, and
            // turns a remote cancel into a new CanceledException for the caller's callback.
            mServiceStub.sendIntentSenderAsync(app, mTarget, whitelistToken, code, intent, resolvedTypeTmp,
                    finishedReceiver, requiredPermission, options,
                    new IActivityManagerStub.IIntentSenderResultCallback.Stub() {
                        @Override
                        public void onSendResult(int result) {
                            callback.onSendCompleted(result);
                        }

                        @Override
                        public void onSendCanceled() {
                            final PendingIntent.CanceledException exception = new PendingIntent.CanceledException();
                            callback.onSendCanceled(exception);
                        }
                    });
        } catch (android.os.RemoteException e) {
            PendingIntent.CanceledException exception = new PendingIntent.CanceledException(e);
            callback.onSendCanceled(exception);
        }
    }
}
