/*
 * Manages a binding to the tap share service in the mishare connectivity package and forwards
 * send-side calls to it. Every public operation runs on one background executor, so calls keep
 * their order. That lets bindTapShareService block there for up to 5 seconds while the connection
 * callback, which arrives on the main thread, stores the binder and releases the latch. Only
 * registerTapShareSendCallback and notifyShowTipsView bind on demand; the other calls act only
 * when a live binder is already held. Unregistering schedules an unbind 10 seconds later on the
 * main-thread handler, and a new registration cancels that pending unbind before binding.
 */
package com.miui.mishare.tapshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TapShareConnectivity {
    private static final String TAG = "TapShareConnectivity";
    public ITapShareService mTapShareService;
    /**
     * Recreated by each bind attempt; onServiceConnected counts it down to wake the waiting
     * executor thread.
     */
    public CountDownLatch mCountDownLatch;
    public final ServiceConnection mConnection = new MyServiceConnection();
    /**
     * The caller's callback, handed to the service on both register and unregister so the two
     * calls refer to the same object.
     */
    public final ITapShareSendCallback mTapShareSendInternalCallback;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending delayed unbind posted on mHandler, or null when none is pending.
     */
    public Runnable mUnBindServiceRunnable;
    public final ExecutorService mExecutor;
    /**
     * Context from the last bind attempt, used later by the delayed unbind.
     */
    public Context mContext;

    public final class MyServiceConnection implements ServiceConnection {
        private MyServiceConnection() {
        }

        /**
         * Runs on the main thread; the stored binder is what isServiceAvailable later tests.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            //connect to tap share sdk service Success
            mTapShareService = ITapShareService.Stub.asInterface(service);
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.w(TAG, "onServiceDisconnected");
            // Clearing the field means the next bind attempt rebinds instead of returning early.
            mTapShareService = null;
        }
    }

    public TapShareConnectivity(ITapShareSendCallback callback) {
        mTapShareSendInternalCallback = callback;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public final void bindTapShareService(Context context) {
        if (mTapShareService != null) {
            return;
        }
        if (context == null) {
            return;
        }
        mContext = context;
        Log.i(TAG, "start bind tap share service!");
        boolean bindResult = false;
        //bind sdk connectivity service
        mCountDownLatch = new CountDownLatch(1);
        try {
            Intent intent = new Intent();
            intent.setAction("com.miui.mishare.action.APP_BIND_TAP_SHARE");
            intent.setComponent(new ComponentName("com.miui.mishare.connectivity",
                    "com.miui.mishare.connectivity.TapShareSdkService"));
            bindResult = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "bind service exception!");
        }
        if (!bindResult) {
            Log.e(TAG, "call bindService method failed!");
            try {
                // The connection is released even though binding reported failure; any error from
                // that is only logged.
                context.unbindService(mConnection);
            } catch (Exception e) {
                Log.e(TAG, "unbind tap share service failed!");
            }
            return;
        }
        //等待服务连接，最多5秒
        try {
            // The timeout result is only logged, and callers then check isServiceAvailable. On the
            // main thread, onServiceConnected could not run until this wait ended, which is why
            // binding is done from mExecutor.
            boolean bingResult = mCountDownLatch.await(5, TimeUnit.SECONDS);
            Log.i(TAG, "bind Result: " + bingResult);
        } catch (InterruptedException e) {
            Log.w(TAG, "countDownLatch failed");
        }
    }

    /**
     * 注册点碰传发送回调
     *
     * @param tapShareRegisterBean 绑定时可携带信息，详见TapShareRegisterBean类
     * @param packageName        用于在一碰传服务端标识第三方应用的packageName
     */
    public void registerTapShareSendCallback(Context context, TapShareRegisterBean tapShareRegisterBean,
                                             String packageName) {
        mExecutor.execute(new Runnable() {
            public void run() {
                // The pending unbind lives on the main handler, so it is cancelled there while
                // this thread waits. Otherwise a queued unbind could fire after the bind below and
                // drop the new connection.
                CountDownLatch cancelLatch = new CountDownLatch(1);
                mHandler.post(() -> {
                    if (mUnBindServiceRunnable != null) {
                        //在注册时取消预解绑定服务
                        mHandler.removeCallbacks(mUnBindServiceRunnable);
                        mUnBindServiceRunnable = null;
                        Log.i(TAG, "cancel unbind service task by register!");
                    }
                    cancelLatch.countDown();
                });
                try {
                    cancelLatch.await();
                } catch (InterruptedException e) {
                    Log.w(TAG, "cancel unbind wait interrupted");
                }
                bindTapShareService(context);
                Log.i(TAG, "registerTapShareSendCallback, mTapShareService == null: " + (mTapShareService == null));
                try {
                    if (!isServiceAvailable()) {
                        Log.e(TAG, "tap share service not available!");
                        return;
                    }
                    int serviceVersion = mTapShareService.getServiceVersion();
                    Log.i(TAG, "service version: "+serviceVersion);
                    // Version 1 or higher uses the V2 call, which also carries the register bean.
                    // Version 0 uses the older call without it, and a negative version registers
                    // nothing.
                    if (serviceVersion >= 1) {
                        Log.i(TAG, "call registerTapShareSendCallbackV2!");
                        mTapShareService.registerTapShareSendCallbackV2(mTapShareSendInternalCallback, packageName,
                                tapShareRegisterBean);
                    } else if (serviceVersion == 0) {
                        Log.i(TAG, "call registerTapShareSendCallback!");
                        mTapShareService.registerTapShareSendCallback(mTapShareSendInternalCallback, packageName);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "registerTapShareSendCallback failed", e);
                }
            }
        });
    }

    /**
     * 注销点碰传发送回调
     */
    public void unregisterTapShareSendCallback() {
        mExecutor.execute(new Runnable() {
            public void run() {
                Log.i(TAG, "unregisterTapShareSendCallback, mTapShareService == null: " + (mTapShareService == null));
                try {
                    if (isServiceAvailable()) {
                        Log.i(TAG, "call unregisterTapShareSendCallback!");
                        mTapShareService.unregisterTapShareSendCallback(mTapShareSendInternalCallback);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "unregisterTapShareSendCallback failed", e);
                }
                // Unbinding is scheduled whether or not the unregister call succeeds, and it
                // happens later rather than immediately.
                unBindService();
            }
        });
    }

    /**
     * 业务侧告知显示点碰传提示UI接口
     */
    public void notifyShowTipsView(Context context) {
        mExecutor.execute(new Runnable() {
            public void run() {
                // Binds on demand like register does, so showing tips also works when register was
                // never called.
                bindTapShareService(context);
                try {
                    if (isServiceAvailable()) {
                        Log.i(TAG, "call notifyShowTipsView!");
                        mTapShareService.notifyShowTipsView();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "notifyShowTipsView failed", e);
                }
            }
        });
    }

    /**
     * 业务侧告知隐藏点碰传提示UI接口
     */
    public void notifyHiddenTipsView() {
        // Unlike show, hiding does not bind; with no live binder it does nothing.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (isServiceAvailable()) {
                        Log.i(TAG, "call notifyHiddenTipsView!");
                        mTapShareService.notifyHiddenTipsView();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "notifyHiddenTipsView failed");
                }
            }
        });
    }

    public final void unBindService() {
        Log.i(TAG, "unbind service after 10s by unregister!");
        //unBind service
        if (mUnBindServiceRunnable == null) {
            mUnBindServiceRunnable = () -> {
                // With no context ever stored, the runnable does nothing, not even clearing its
                // own field.
                if (mContext != null) {
                    try {
                        Log.i(TAG, "call unbind service!");
                        mContext.unbindService(mConnection);
                    } catch (Exception e) {
                        Log.e(TAG, "unbind tap share service failed!");
                    }
                    // Cleared by hand because onServiceDisconnected is not called for an explicit
                    // unbind; the next bind then starts from scratch.
                    mTapShareService = null;
                    mUnBindServiceRunnable = null;
                }
            };
        }
        mHandler.removeCallbacks(mUnBindServiceRunnable);
        mHandler.postDelayed(mUnBindServiceRunnable, 10000);
    }

    /**
     * 通过uri列表发送数据
     *
     * @param files             点碰传当前需要发送的uri列表
     * @param tapShareSendBean 其他携带信息
     */
    public void sendByUris(List<Uri> files, TapShareSendBean tapShareSendBean) {
        // Only forwards; read grants on the Uris are made by the caller beforehand, as
        // TapShareDataHandler does.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (isServiceAvailable()) {
                        Log.i(TAG, "call sendByUris!");
                        mTapShareService.sendByUris(files, tapShareSendBean);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendTapShareByUri failed");
                }
            }
        });
    }

    /**
     * 告知点碰传取消发送数据
     */
    public void cancelSend(int errorCode, String errorMessage) {
        // Like sendByUris, this does not bind and is skipped when no live binder is held.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (isServiceAvailable()) {
                        Log.i(TAG, "call cancelSend!");
                        mTapShareService.cancelSend(errorCode, errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cancelSend failed");
                }
            }
        });
    }

    public final boolean isServiceAvailable() {
        // The field is read once into a local so the null check and the liveness check test the
        // same object, even if another thread clears the field in between.
        IInterface service = mTapShareService;
        return service != null && service.asBinder().isBinderAlive();
    }
}
