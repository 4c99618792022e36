/*
 * An abstract client-side callback that pairs with a binder stub built in the constructor. The
 * stub holds only a weak reference back to this object and forwards each incoming call onto the
 * caller's executor with the calling identity cleared. On registration, a broadcast receiver for
 * the service-restart action is installed once, and on unregistration it is removed, tracked by a
 * volatile flag. When the restart broadcast arrives, onServiceRestart runs on that same executor.
 * Subclasses must implement onServiceRestart and may override onEventChanged.
 */
package miui.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.util.Log;

import com.android.internal.util.FunctionalUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public abstract class MiPhoneCallback {

    private static final String LOG_TAG = "MiPhoneCallback";

    /**
     * Binder object handed to the service for registration; it is created once in the constructor
     * and never reassigned.
     */
    public final IMiPhoneCallbackStub mCallback;

    private Context mContext;
    private Executor mExecutor;

    public MiPhoneCallback(Context context, Executor executor) {
        // Every stub call and the restart broadcast are dispatched through this executor, so a
        // null one is rejected up front.
        if (executor == null) {
            throw new IllegalArgumentException("MiPhoneCallback Executor must be non-null");
        }
        mContext = context;
        mExecutor = executor;
        mCallback = new IMiPhoneCallbackStub(this, executor);
    }

    public MiPhoneCallback(Context context) {
        // The default executor runs each callback directly on the thread that delivers it, with no
        // hand-off.
        this(context, Runnable::run);
    }

    /**
     * @hide
     */
    protected static class IMiPhoneCallbackStub extends IMiPhoneCallback.Stub {
        /**
         * A weak reference keeps the remote side's hold on the stub from keeping the callback
         * alive; after collection, incoming calls stop at the null check.
         */
        private WeakReference<MiPhoneCallback> mMiPhoneCallbackWeakRef;
        private Executor mExecutor;

        IMiPhoneCallbackStub(MiPhoneCallback miPhoneCallback, Executor executor) {
            mMiPhoneCallbackWeakRef = new WeakReference<MiPhoneCallback>(miPhoneCallback);
            mExecutor = executor;
        }

        @Override
        public void onEventChanged() {
            MiPhoneCallback miPhoneCallback = mMiPhoneCallbackWeakRef.get();
            if (miPhoneCallback == null) {
                return;
            }
            // Clearing the calling identity makes the executor's work run as this process rather
            // than as the remote binder caller.
            Binder.withCleanCallingIdentity((FunctionalUtils.ThrowingRunnable)
                () -> mExecutor.execute(
                () -> miPhoneCallback.onEventChanged()));
        }

        @Override
        public void onRegistered() {
            MiPhoneCallback miPhoneCallback = mMiPhoneCallbackWeakRef.get();
            if (miPhoneCallback == null) {
                return;
            }
            Binder.withCleanCallingIdentity((FunctionalUtils.ThrowingRunnable)
                () -> mExecutor.execute(
                () -> miPhoneCallback.onRegistered()));
        }

        @Override
        public void onUnregistered() {
            MiPhoneCallback miPhoneCallback = mMiPhoneCallbackWeakRef.get();
            if (miPhoneCallback == null) {
                return;
            }
            Binder.withCleanCallingIdentity((FunctionalUtils.ThrowingRunnable)
                () -> mExecutor.execute(
                () -> miPhoneCallback.onUnregistered()));
        }

    }

    public void onEventChanged() {
        Log.d(LOG_TAG, "onEventChanged");
    }

    private final void onRegistered() {
        Log.d(LOG_TAG, "onRegistered");
        // Repeated registration calls install the receiver only once, and onUnregistered checks
        // the same flag before calling unregisterReceiver.
        if (mIsRegisterForNotifications) {
            return;
        }
        IntentFilter filter = new IntentFilter(
            "com.xiaomi.phone.MIPHONE_SERVICE_RESTARTED");
        // Exported, so broadcasts sent from other processes are delivered to this receiver.
        mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        mIsRegisterForNotifications = true;
    }

    private final void onUnregistered() {
        Log.d(LOG_TAG, "onUnregistered");
        if (!mIsRegisterForNotifications) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mIsRegisterForNotifications = false;
    }

    /**
     * Written by onRegistered and onUnregistered, which run on executor threads; volatile makes
     * each write visible across those threads.
     */
    private volatile boolean mIsRegisterForNotifications = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no intent or no action are ignored rather than compared.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            Log.d(LOG_TAG, "onReceived action: " + action);
            if ("com.xiaomi.phone.MIPHONE_SERVICE_RESTARTED".equals(action)) {
                // Restart handling uses the same executor as the stub callbacks, so subclasses see
                // one threading model for all callbacks.
                mExecutor.execute(
                    () -> onServiceRestart());
            }
        }
    };

    public abstract void onServiceRestart();
}
