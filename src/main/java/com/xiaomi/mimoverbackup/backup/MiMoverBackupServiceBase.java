/*
 * Hosts a bound service that answers backup requests sent by a client over a Messenger, and passes
 * the real work to an IMiMoverBackup supplied by a subclass. Incoming messages arrive on the main
 * looper, are copied onto a dedicated HandlerThread, and are dispatched there by their what code:
 * info, backup, restore, cancel or result query. A backup streams through a socket pair that a
 * pooled worker thread writes, while a restore runs on the work thread itself. Both record their
 * outcome in a shared result map, which a later query reads once. Replies go to msg.replyTo with
 * the request's what code and its token.
 */
package com.xiaomi.mimoverbackup.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class MiMoverBackupServiceBase extends Service {
    public static final String TAG = "MiMoverBackupServiceBase";
    public Handler mWorkHandler;
    public Handler mServiceMessengerHandler;
    public Messenger mServiceMessenger;
    public Messenger mClientMessenger;
    public IBinder mBinder;
    public ExecutorService mSecretExecutor;
    public Context mContext;
    public HandlerThread mWorkHandlerThread;
    /**
     * Maps a task id to its outcome as (success, error text). It is synchronized because backup
     * workers write it from pool threads while the work thread reads and removes entries.
     */
    public Map<String, Pair<Boolean, String>> resultMap = Collections.synchronizedMap(new HashMap<String, Pair<Boolean, String>>());
    /**
     * Socket pair from the most recent backup request, which each backupData call overwrites.
     * Index 0 is the end handed to the client and index 1 the end the worker writes.
     */
    public ParcelFileDescriptor[] pips = null;
    /**
     * Filled lazily on the work thread from the subclass's getSecretBackupImpl the first time a
     * message is handled with no delegate set.
     */
    public IMiMoverBackup mMimoverBackupImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        this.mContext = this;
        getSecretBackupImpl();
        mWorkHandlerThread = new HandlerThread(TAG);
        mWorkHandlerThread.start();
        mWorkHandler = new WorkHalder(this, mWorkHandlerThread.getLooper());
        mServiceMessengerHandler = new ServiceMsgHandler(this, this.getMainLooper(), mWorkHandler);
        mServiceMessenger = new Messenger(mServiceMessengerHandler);
        // At most three backups run at once. Threads keep the default factory's name with a
        // backup_ prefix, for example backup_pool-1-thread-2.
        mSecretExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = defaultFactory.newThread(r);
                thread.setName("backup_" + thread.getName());
                return thread;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        // The Messenger's binder is created once and reused for every later bind.
        if (mBinder == null) {
            mBinder = mServiceMessenger.getBinder();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // Unbinding cancels the delegate and stops the pool, which interrupts worker threads. The
        // executor reference is then dropped so the shutdown is not repeated.
        onCancel();
        if (mSecretExecutor != null && !mSecretExecutor.isShutdown()) {
            mSecretExecutor.shutdownNow();
            mSecretExecutor = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * Receives client messages on the main looper and hands a copy to the work handler, so the
     * delegate's work runs off the main thread.
     */
    public static class ServiceMsgHandler extends Handler {
        public WeakReference<MiMoverBackupServiceBase> mReference;
        public Handler mWorkHandler;

        public ServiceMsgHandler(MiMoverBackupServiceBase service, Looper looper, Handler workHandler) {
            mReference = new WeakReference<>(service);
            mWorkHandler = workHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference.get() != null) {
                handleMsg(mReference.get(), msg);
            }
        }

        public final void handleMsg(MiMoverBackupServiceBase service, Message msg) {
            // Message.obtain(msg) copies what, obj and replyTo into a new message. Forwarding msg
            // itself would not work, because the looper recycles it once handleMessage returns.
            mWorkHandler.sendMessage(Message.obtain(msg));
        }

    }

    public class WorkHalder extends Handler {
        public final WeakReference<MiMoverBackupServiceBase> mReference;

        public WorkHalder(MiMoverBackupServiceBase service, Looper serviceLooper) {
            super(serviceLooper);
            mReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference.get() == null) {
                Log.d(TAG, "context is null");
                return;
            }
            // Without replyTo there is nowhere to send a reply, so the request is dropped
            // unprocessed.
            if (msg.replyTo == null) {
                Log.d(TAG, "replyTo is null");
                return;
            }

            if(mMimoverBackupImpl == null){
                mMimoverBackupImpl = getSecretBackupImpl();
            }
            Log.d(TAG, "mMimoverBackupImpl " + mMimoverBackupImpl);

            // The latest sender becomes the client messenger, so every reply goes to the sender of
            // the message being handled.
            mClientMessenger = msg.replyTo;
            Bundle reply = new Bundle();
            // Echoing the caller's token lets the client match replies to requests. A payload that
            // is not a Bundle gets a reply without a token.
            if(msg.obj instanceof Bundle){
                reply.putString("param_msg_token",((Bundle) msg.obj).getString("param_msg_token", ""));
            }
            Log.d(TAG, "handle message " + reply.getString("param_msg_token", ""));
            switch (msg.what) {

                case 100:
                    // A request whose obj is not a Bundle returns here and gets no reply at all.
                    // Cancel, by contrast, always replies.
                    if(messageInvalid(msg)){
                        return;
                    }

                    getBackupInfo(reply);
                    break;

                case 101:
                    if(messageInvalid(msg)){
                        return;
                    }

                    String taskId = ((Bundle) msg.obj).getString("param_task_id", "");
                    // The reply carries only the readable end. Success is reported later through a
                    // 104 query, after the worker has finished and recorded its result.
                    ParcelFileDescriptor contentFd = backupData(taskId);
                    if(contentFd != null) {
                        reply.putParcelable("data_fd", contentFd);
                    }
                    break;

                case 102:
                    if(messageInvalid(msg)){
                        return;
                    }

                    taskId = ((Bundle) msg.obj).getString("param_task_id", "");
                    ParcelFileDescriptor restoreFd = ((Bundle) msg.obj).getParcelable("data_fd");
                    // Restore runs synchronously on the work thread, so its result is already in
                    // the map and goes into this same reply.
                    restoreData(taskId,restoreFd);
                    getResult(taskId, reply);
                    break;

                case 103:
                    onCancel();
                    break;

                case 104:
                    if(messageInvalid(msg)){
                        return;
                    }

                    taskId = ((Bundle) msg.obj).getString("param_task_id", "");
                    getResult(taskId, reply);
                    break;

                // Unknown codes still get a reply, holding just the token when one was sent.
                default:break;
            }
            returnMsg(mClientMessenger, msg.what, reply);
        }
    }

    public final void returnMsg(Messenger clientMessager, int type, Bundle data) {
        // arg1 and arg2 are zero, and the bundle travels as obj under the request's what code.
        Message msg = Message.obtain(null, type, 0, 0, data);
        try {
            Log.d(TAG, " returnMsg " + type);
            clientMessager.send(msg);
        } catch (RemoteException e) {
            Log.d(TAG, " ");
        }
    }

    /**
     * Returns true for a null message or any payload that is not a Bundle, which keeps the Bundle
     * casts in the dispatcher from failing.
     */
    public final boolean messageInvalid(Message msg) {
        if(msg == null || !(msg.obj instanceof Bundle)){
            return true;
        }else {
            return false;
        }
    }

    public final void getBackupInfo(Bundle reply) {
        if (mMimoverBackupImpl != null) {
            mMimoverBackupImpl.getBackupInfo(mContext,reply);
        }
    }

    public class BackupTask implements Runnable {
        public Context mContext;
        public String mTaskId;
        public ParcelFileDescriptor mFd;

        private BackupTask(Context context, ParcelFileDescriptor fd, String taskId) {
            this.mContext = context;
            this.mFd = fd;
            this.mTaskId = taskId;
        }

        @Override
        public void run() {
            // stays true when a non-Exception throwable escapes onBackup
            boolean backupResult = true;
            try {
                if (mMimoverBackupImpl != null) {
                    Log.d(TAG, "onBackup");
                    mMimoverBackupImpl.onBackup(mContext,mFd);
                } else {
                    Log.d(TAG, "onBackup fail");
                    backupResult = false;
                }
            } catch (Exception e) {
                backupResult = false;
                Log.e(TAG, "onBackup error", e);
            } finally {
                // The result is stored before the write end is closed. By the time the client's
                // reader sees end of stream, the outcome can already be queried.
                resultMap.put(mTaskId, new Pair<>(backupResult, ""));
                try {
                    mFd.close();
                    Log.d(TAG, "onBackup mFd close");
                } catch (IOException e) {
                    Log.e(TAG, "BackupTask finally error", e);
                }
            }
        }
    }

    public final ParcelFileDescriptor backupData(String taskId) {
        // create pips pair, one for read, another for write
        ParcelFileDescriptor resultFd = null;
        try{
            // A connected pair of sockets: the worker writes into index 1 while the client reads
            // from index 0.
            pips = ParcelFileDescriptor.createSocketPair();
        }catch (IOException e){
            Log.e(TAG, "backupData pips error", e);
        }
        if (pips != null) {
            BackupTask task = new BackupTask(mContext, pips[1], taskId);
            mSecretExecutor.submit(task);
            // dup the fd that can be read
            try {
                // The client gets a duplicate of the read end, and the original is closed right
                // after, so the returned duplicate is the service's only read descriptor.
                resultFd = ParcelFileDescriptor.dup(pips[0].getFileDescriptor());
            } catch (IOException e) {
                Log.e(TAG, "dup file descriptor failed", e);
            } finally {
                // close the origin fd that can be read
                try {
                    pips[0].close();
                } catch (IOException e) {
                    Log.e(TAG, "backupData pips close error", e);
                }
            }
        }
        return resultFd;
    }

    public final void restoreData(String taskId, ParcelFileDescriptor fd) {
        // stays true when a non-Exception throwable escapes onRestore
        boolean restoreResult = true;
        try {
            if (mMimoverBackupImpl != null) {
                Log.d(TAG, "onRestore");
                mMimoverBackupImpl.onRestore(mContext,fd);
            } else {
                restoreResult = false;
            }
        } catch (Exception e) {
            restoreResult = false;
            Log.e(TAG, "onRestore error", e);
        } finally {
            // The outcome is stored under the task id before the descriptor is closed. This
            // happens whether onRestore succeeded, threw an Exception, or no delegate existed.
            resultMap.put(taskId, new Pair<>(restoreResult, ""));
            try {
                fd.close();
            } catch (IOException e) {
                Log.e(TAG, "restoreData finally error", e);
            }
        }
    }

    public final void getResult(String taskId, Bundle reply) {
        // Each result can be read only once, because remove consumes it. A repeat query or an
        // unknown id leaves the reply without return_result or return_err_desc.
        if(resultMap.containsKey(taskId)) {
            Pair pair = resultMap.remove(taskId);
            if (pair != null) {
                Log.d(TAG, "getResult " + pair.first + " " + pair.second);
                reply.putBoolean("return_result", (Boolean) pair.first);
                reply.putString("return_err_desc", (String) pair.second);
            }
        }
    }

    public final void onCancel() {
       // Cancellation is forwarded only when a delegate exists; this method itself does not stop a
       // backup task already running in the pool.
       if(mMimoverBackupImpl != null) {
           Log.d(TAG, "onCancel");
           mMimoverBackupImpl.onCancel();
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        mServiceMessenger = null;
        if (mWorkHandlerThread != null) {
            // quitSafely lets messages already due on the work thread finish before the looper
            // stops.
            mWorkHandlerThread.quitSafely();
        }
        // Stored results that no query has read are discarded here.
        resultMap.clear();
    }

    /**
     * Supplies the delegate. It is called from onCreate and again on the work thread whenever no
     * delegate is set yet.
     */
    public abstract IMiMoverBackup  getSecretBackupImpl();
}
