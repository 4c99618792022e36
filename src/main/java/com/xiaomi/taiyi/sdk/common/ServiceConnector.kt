/*
 * Manages one bound-service connection to a fixed component, tracks it as disconnected,
 * connecting, connected or failed, and hands out the binder. bind starts an asynchronous bind and
 * reports progress to registered callbacks, always posted to the main looper. connect wraps bind
 * for a worker thread: it blocks on a latch until a callback fires or the timeout passes, then
 * returns the binder with an error code. Service disconnection, binding death and binder death all
 * lead to destroy, which resets the state, notifies callbacks, unbinds and forgets every callback.
 */
package com.xiaomi.taiyi.sdk.common

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.base.utils.formatTime
import com.xiaomi.taiyi.sdk.base.utils.isMainThread
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * timeout is the wait in milliseconds used by connect. action may be null, and the component alone
 * then selects the service.
 */
class ServiceConnector(
    private val action: String?,
    private val component: ComponentName,
    private val timeout: Long
) {
    companion object {
        /**
         * Only these four values are ever stored. isDisconnected treats FAILED like DISCONNECTED,
         * so a later bind tries again.
         */
        private const val CONNECT_STATE_DISCONNECTED: Int = 0
        private const val CONNECT_STATE_CONNECTED: Int = 1
        private const val CONNECT_STATE_CONNECTING: Int = 2
        private const val CONNECT_STATE_FAILED: Int = 3
    }

    private val TAG = "ServiceConnector" + component.toShortString()

    /**
     * Set by the first bind and never replaced afterwards. destroy uses it to unbind.
     */
    private var app: Context? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Written from connection callbacks on the main thread and from callers' threads, and read
     * from both, hence volatile.
     */
    @Volatile
    private var connectState: Int = CONNECT_STATE_DISCONNECTED

    @Volatile
    private var iBinder: IBinder? = null
    /**
     * Replaced on every connect call. A callback counts down whichever latch the field holds when
     * it runs.
     */
    private var connectLatch: CountDownLatch = CountDownLatch(1)
    /**
     * Set semantics mean adding the same callback twice registers it once. destroy empties the
     * set.
     */
    private val callbackSets = CopyOnWriteArraySet<ConnectCallback>()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            SdkLog.i(TAG, "onServiceConnected $binder")
            // Stored even when null, so a later connect sees no binder and does not report
            // success.
            iBinder = binder
            if (binder == null) {
                setState(CONNECT_STATE_FAILED)
                dispatchAll(CONNECT_STATE_FAILED, 10101, "service null")
            } else {
                // Linking to death routes a dying remote process to destroy even if no disconnect
                // callback arrives.
                binder.linkToDeath(binderDeathRecipient, 0)
                setState(CONNECT_STATE_CONNECTED)
                dispatchAll(CONNECT_STATE_CONNECTED)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            SdkLog.w(TAG, "onServiceDisconnected $name")
            destroy()
        }

        override fun onBindingDied(name: ComponentName?) {
            SdkLog.w(TAG, "onBindingDied $name")
            destroy()
        }
    }
    private val binderDeathRecipient = IBinder.DeathRecipient {
        SdkLog.w(TAG, "binderDied")
        destroy()
    }

    val service: IBinder?
        get() = iBinder

    fun isConnected(): Boolean {
        // A connected state alone is not enough: a binder that died before its death notice ran
        // still reads as not connected.
        return connectState == CONNECT_STATE_CONNECTED && iBinder?.isBinderAlive == true
    }

    fun isConnecting(): Boolean {
        return connectState == CONNECT_STATE_CONNECTING
    }

    fun isDisconnected(): Boolean {
        return connectState == CONNECT_STATE_DISCONNECTED || connectState == CONNECT_STATE_FAILED
    }

    /**
     * Writes the state with no transition checks, and leaves notifying callbacks to the caller.
     */
    fun setState(state: Int) {
        connectState = state
    }

    fun addCallback(callback: ConnectCallback) {
        callbackSets.add(callback)
    }

    fun removeCallback(callback: ConnectCallback) {
        callbackSets.remove(callback)
    }

    fun destroy() {
        // The teardown runs once per connection. A second call, or one after a failed bind, only
        // logs and clears the callbacks.
        if (!isDisconnected()) {
            SdkLog.i(TAG, "destroy")
            setState(CONNECT_STATE_DISCONNECTED)
            // The snapshot is taken before the clear below, so the current callbacks still receive
            // onDisconnected.
            dispatchAll(CONNECT_STATE_DISCONNECTED)
            // Either step can throw, for example when unbinding a connection the platform already
            // dropped. The failure is logged and teardown continues.
            kotlin.runCatching {
                iBinder?.unlinkToDeath(binderDeathRecipient, 0)
                app?.unbindService(serviceConnection)
            }.onFailure { e ->
                SdkLog.w(TAG, "unlinkToDeath or unbindService error. ${e.message}")
            }
            iBinder = null
        } else {
            SdkLog.d(TAG, "destroy has disconnected")
        }
        callbackSets.clear()
    }

    @Synchronized
    fun connect(context: Context, extras: Bundle?): Pair<IBinder?, Int> {
        // Fast path: a live binder is returned at once with code 0, on any thread.
        val service = service
        if (service != null && isConnected()) {
            SdkLog.i(TAG, "connect connected.")
            return Pair(service, 0)
        }
        // Results are posted to the main looper, so waiting there would block the very callbacks
        // that end the wait. The call returns 10300 instead.
        if (isMainThread()) {
            SdkLog.e(TAG, "connect on main thread!")
            return Pair(service, 10300)
        }
        SdkLog.i(TAG, "connect start")

        // The method is synchronized, so only one caller waits at a time. Each call gets a fresh
        // latch with one count.
        connectLatch = CountDownLatch(1)
        var errCode = 0
        val callback = object : ConnectCallback {
            override fun onDisconnected() {
                // A disconnect during the wait ends it with 10103, unless a binder is present by
                // the end.
                errCode = 10103
                connectLatch.countDown()
            }

            // Only connected, disconnected and failed end the wait. onConnecting leaves the latch
            // untouched.
            override fun onConnected() {
                connectLatch.countDown()
            }

            override fun onConnectFailed(code: Int, message: String) {
                errCode = code
                connectLatch.countDown()
            }
        }

        // If a bind is already in progress, this callback hears only onConnecting now and waits
        // for the later dispatchAll that reports the outcome.
        bind(context, callback, extras)
        try {
            // The await result is not used. The outcome is decided from iBinder and errCode below.
            connectLatch.await(timeout, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            SdkLog.e(TAG, "connect await error. ${e.message}")
            if (iBinder == null) {
                errCode = 10301
            }
        }
        removeCallback(callback)
        // Example: the timeout passes with no callback, so iBinder is null and errCode is 0,
        // giving 10302. A binder that has arrived overrides any error code to 0.
        if (iBinder == null && errCode == 0) {
            errCode = 10302
            SdkLog.e(TAG, "connect await timeout $timeout")
        } else if (iBinder != null) {
            errCode = 0
        }
        SdkLog.i(TAG, "connect end. service = $iBinder code =  $errCode")
        return Pair(iBinder, errCode)
    }

    fun bind(context: Context, callback: ConnectCallback?, extras: Bundle?) {
        // Only the application context is kept, never a shorter-lived context passed in.
        val app = if (context is Application) {
            context
        } else {
            context.applicationContext
        }
        if (this.app == null) {
            this.app = app
        }
        // The callback is registered before the state checks, so on the early-return paths it also
        // hears later dispatchAll notices.
        callback?.let { addCallback(it) }
        if (isConnecting()) {
            SdkLog.i(TAG, "init service connecting...")
            if (callback != null) {
                dispatch(callback, CONNECT_STATE_CONNECTING)
            }
            return
        }
        if (isConnected()) {
            SdkLog.i(TAG, "init service connected")
            if (callback != null) {
                dispatch(callback, CONNECT_STATE_CONNECTED)
            }
            return
        }

        // The service is bound only when its metadata reports a version code. Otherwise only this
        // caller is told, with 10100.
        if (!AIVersion.isServiceSupport(app)) {
            setState(CONNECT_STATE_FAILED)
            val message = "init service not support!"
            SdkLog.e(TAG, message)
            if (callback != null) {
                dispatch(
                    callback,
                    CONNECT_STATE_FAILED,
                    10100,
                    message
                )
            }
            return
        }
        SdkLog.i(TAG, "init service bind start")

        val intent = Intent(action)
        intent.component = component
        extras?.let {
            intent.putExtras(it)
        }
        intent.identifier = formatTime()
        try {
            // BIND_ALLOW_ACTIVITY_STARTS is added only on API 34 and later.
            val bindFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Context.BIND_AUTO_CREATE or Context.BIND_ALLOW_ACTIVITY_STARTS
            } else {
                Context.BIND_AUTO_CREATE
            }
            if (!app.bindService(intent, serviceConnection, bindFlag)) {
                // The platform keeps the connection even after a false return.
                kotlin.runCatching { app.unbindService(serviceConnection) }
                throw IllegalStateException("bindService returned false")
            }
            // The state becomes CONNECTING only after bindService succeeds. The result then
            // arrives through serviceConnection.
            setState(CONNECT_STATE_CONNECTING)
            dispatchAll(CONNECT_STATE_CONNECTING)
        } catch (e: Throwable) {
            setState(CONNECT_STATE_FAILED)
            SdkLog.e(TAG, "init bind service error. ${e.message}")
            if (callback != null) {
                dispatch(
                    callback,
                    CONNECT_STATE_FAILED,
                    10105,
                    e.message ?: ""
                )
            }
        }
    }

    private fun dispatch(
        callback: ConnectCallback,
        state: Int,
        errCode: Int = 0,
        message: String = ""
    ) {
        // Each notice runs on the main thread whatever thread called, and unknown states are
        // dropped.
        mainHandler.post {
            when (state) {
                CONNECT_STATE_DISCONNECTED -> callback.onDisconnected()
                CONNECT_STATE_CONNECTING -> callback.onConnecting()
                CONNECT_STATE_CONNECTED -> callback.onConnected()
                CONNECT_STATE_FAILED -> callback.onConnectFailed(errCode, message)
                else -> {}
            }
        }
    }

    private fun dispatchAll(
        state: Int,
        errCode: Int = 0,
        message: String = ""
    ) {
        // The set is read when the post is queued, not when it runs.
        val callbacks = callbackSets.toList()
        // All callbacks are notified in one posted task, in the set's iteration order.
        mainHandler.post {
            callbacks.forEach {
                when (state) {
                    CONNECT_STATE_DISCONNECTED -> it.onDisconnected()
                    CONNECT_STATE_CONNECTING -> it.onConnecting()
                    CONNECT_STATE_CONNECTED -> it.onConnected()
                    CONNECT_STATE_FAILED -> it.onConnectFailed(errCode, message)
                    else -> {}
                }
            }
        }
    }
}
