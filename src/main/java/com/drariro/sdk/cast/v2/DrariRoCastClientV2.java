/*
 * Wraps a bound Android service behind the client interface. init binds with an intent action
 * chosen by whether the caller is a system app. When the connection arrives, the remote handle is
 * stored and the callback, photo source, media callback and data callback are registered under the
 * caller's package name. Most command methods then forward to that handle with the caller name and
 * return 0 on success, -2 when no handle is held, or -3 when the remote call throws. Inner binder
 * stubs relay service events to the mPhotoSource and mMediaCallback fields, which can be replaced
 * at any time without registering again, and release drops the caller, unbinds and clears the
 * state.
 */
package com.drariro.sdk.cast.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.drariro.sdk.cast.IDrariRoCastCallback;
import com.drariro.sdk.cast.IDrariRoDataCallback;
import com.drariro.sdk.cast.IDrariRoMediaCallback;
import com.drariro.sdk.cast.IDrariRoPhotoSource;
import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.client.IDrariRoCastClient;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.sdk.client.DrariRoMediaCallback;
import com.drariro.sdk.client.DrariRoPhotoSource;
import com.drariro.sdk.util.ApiUtils;

public class DrariRoCastClientV2 implements IDrariRoCastClient {

    /**
     * Includes the instance hash and the process id so log lines from several clients or processes
     * can be told apart; with hash 1234 in pid 567 the tag ends in "-1234-567".
     */
    public final String TAG = "MLC::DrariRoCastClientV2-" + this.hashCode() + "-" + android.os.Process.myPid();

    /**
     * Sent as the first argument of every remote call to identify this client to the service.
     */
    public String mCaller;
    /**
     * Chooses which of the two intent actions init binds to.
     */
    public boolean mSystemApp;
    public Context mContext;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or release; every
     * forwarding method checks it first and returns -2 (or null for the device query) when it is
     * missing.
     */
    public IDrariRoCastServiceV2 mRemoteService;
    /**
     * Stored by init before binding so that onServiceConnected can hand it to the service once the
     * asynchronous connection completes.
     */
    public IDrariRoCastCallback mCallback;

    /**
     * Read by mInnerPhotoSource on each request from the service; while null, both lookups answer
     * null.
     */
    public DrariRoPhotoSource mPhotoSource;
    public DrariRoMediaCallback mMediaCallback;

    /**
     * Set from the result of bindService and cleared only by release; a disconnect leaves it true.
     */
    public boolean mBound = false;

    public DrariRoCastClientV2(Context context, boolean systemApp, String pkgName) {
        this.mContext = context;
        this.mSystemApp = systemApp;
        this.mCaller = pkgName;
    }

    /**
     * Binding finishes asynchronously, so all registration with the service happens here rather
     * than in init.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mRemoteService = IDrariRoCastServiceV2.Stub.asInterface(service);
            // All four registrations share one try block, so if init throws, the photo source,
            // media callback and data callback are never registered and the error is only printed.
            try {
                mRemoteService.init(mCaller, mCallback);

                mRemoteService.setPhotoSource(mCaller, mInnerPhotoSource);
                mRemoteService.setMediaCallback(mCaller, mInnerMediaCallback);
                mRemoteService.setDataCallback(mCaller, mInnerDataCallback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // With the handle dropped, later commands return -2. mBound stays true, so release
            // still unbinds and init takes its already-bound branch.
            mRemoteService = null;
            if (mCallback != null) {

                try {
                    // Reports the lost connection to the listener with arguments -2 and 0; an
                    // exception from the listener is caught so this framework callback still
                    // completes.
                    mCallback.onFailure(-2, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    public int init(DrariRoCastCallback callback) {
        Log.i(TAG, "init");

        mCallback = callback;

        // The first call binds; a later call while bound sends the new callback to the live
        // service instead of binding again.
        if (!mBound) {
            // System apps and other apps use separate intent actions, both aimed at the same
            // service package.
            if (mSystemApp) {
                Intent intent = new Intent("com.drariro.sdk.cast.v2.client");
                intent.setPackage("com.drariro.service");
                // BIND_AUTO_CREATE starts the service if needed. A true result only means the
                // connection is pending, so a command issued right after init still returns -2
                // until onServiceConnected sets mRemoteService.
                mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                Log.i(TAG, "systemApp init mBound: " + mBound);
                if (!mBound) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                Intent intent = new Intent("com.drariro.sdk.cast.v2.client.public");
                intent.setPackage("com.drariro.service");
                mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                Log.i(TAG, "non-systemApp init mBound: " + mBound);
                if (!mBound) {
                    return -1;
                } else {
                    return 0;
                }
            }
        } else {
            // Bound but not connected yet, or disconnected since. The new callback is already kept
            // in mCallback and is sent if onServiceConnected runs later.
            if (mRemoteService == null) {
                Log.e(TAG, "init error, remote service is null");
                return -2;
            }
            try {
                mRemoteService.init(mCaller, callback);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "init Exception");
            return -3;
        }
    }

    @Override
    public void release() {
        Log.i(TAG, "release mBound: " + mBound);
        // Skipped when init never ran or bindService returned false, so unbindService is only
        // called for a binding this object holds.
        if (mBound) {
            if (mRemoteService != null) {
                try {
                    // Tells the service to drop this caller before unbinding; a failure here is
                    // printed and the unbind still goes ahead.
                    mRemoteService.release(mCaller);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mContext.unbindService(mConnection);
            mBound = false;
            mRemoteService = null;
            // Cleared so that a later init starts a fresh bind with its own callback and nothing
            // stale stays referenced.
            mCallback = null;
        }
    }

    //--------连接相关--------//

    @Override
    public int startWithUI(int mode) {
        if (mRemoteService == null) {
            Log.e(TAG, "startWithUI error, remote service is null");
            return -2;
        }
        // mode is logged in binary as a set of flags; for example, 5 appears as 101.
        Log.i(TAG, "startWithUI flag= " + Integer.toBinaryString(mode));
        try {
            mRemoteService.startWithUI(mCaller, mode);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int stopConnect(int mode) {
        if (mRemoteService == null) {
            Log.e(TAG, "stopConnect error, remote service is null");
            return -2;
        }
        Log.i(TAG, "stopConnect flag= " + Integer.toBinaryString(mode));
        try {
            mRemoteService.stopConnect(mCaller, mode);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "stopConnect: Exception");
        return -3;
    }

    //--------图片传输相关--------//


    public IDrariRoPhotoSource mInnerPhotoSource = new IDrariRoPhotoSource.Stub() {
        // Called by the service over binder. Forwards path and isLoop to mPhotoSource as read at
        // call time, so replacing that field needs no new registration, and returns null when none
        // is set.
        @Override
        public String getPrevPhoto(String path, boolean isLoop) throws RemoteException {
            if (mPhotoSource != null) {
                return mPhotoSource.getPrevPhoto(path, isLoop);
            }
            return null;
        }

        @Override
        public String getNextPhoto(String path, boolean isLoop) throws RemoteException {
            if (mPhotoSource != null) {
                return mPhotoSource.getNextPhoto(path, isLoop);
            }
            return null;
        }
    };

    @Override
    public int startPhotoShow() {
        if (mRemoteService == null) {
            Log.e(TAG, "startPhotoShow error, remote service is null");
            return -2;
        }
        try {
            mRemoteService.startPhotoShow(mCaller);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int showPhoto(String path) {
        if (mRemoteService == null) {
            Log.e(TAG, "showPhoto error, remote service is null");
            return -2;
        }
        try {
            mRemoteService.showPhoto(mCaller, path);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int operatePhoto(String path, int mode, int duration, int sx, int sy, int ex, int ey, float scale) {
        if (mRemoteService == null) {
            Log.e(TAG, "operatePhoto error, remote service is null");
            return -2;
        }
        try {
            // The path, mode, duration, start and end coordinates and scale all go to the service
            // unchanged; no range checks are made here.
            mRemoteService.operatePhoto(mCaller, path, mode, duration, sx, sy, ex, ey, scale);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int stopPhotoShow() {
        if (mRemoteService == null) {
            Log.e(TAG, "stopPhotoShow error, remote service is null");
            return -2;
        }
        try {
            mRemoteService.stopPhotoShow(mCaller);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    //--------视频播放相关--------//

    public IDrariRoMediaCallback mInnerMediaCallback = new IDrariRoMediaCallback.Stub() {
        // Each event in this stub is forwarded to mMediaCallback as read at call time and silently
        // dropped while that field is null.
        @Override
        public void onLoading() throws RemoteException {
            if (mMediaCallback != null) {
                mMediaCallback.onLoading();
            }
        }

        @Override
        public void onPlaying() throws RemoteException {
            if (mMediaCallback != null) {
                mMediaCallback.onPlaying();
            }
        }

        @Override
        public void onStopped() throws RemoteException {
            if (mMediaCallback != null) {
                mMediaCallback.onStopped();
            }
        }

        @Override
        public void onPaused() throws RemoteException {
            if (mMediaCallback != null) {
                mMediaCallback.onPaused();
            }
        }

        @Override
        public void onVolume(int percent) throws RemoteException {
            if (mMediaCallback != null) {
                // percent is passed through as the service reports it.
                mMediaCallback.onVolume(percent);
            }
        }

        @Override
        public void onNextAudio(boolean auto) throws RemoteException {
            if (mMediaCallback != null) {
                mMediaCallback.onNextAudio(auto);
            }
        }

        @Override
        public void onPrevAudio(boolean auto) throws RemoteException {
            if (mMediaCallback != null) {
                mMediaCallback.onPrevAudio(auto);
            }
        }
    };

    /**
     * 设置媒体数据回调
     *
     * @param callback 回调
     * @return 错误码
     */
    @Override
    public int setMediaCallback(DrariRoMediaCallback callback) {
        // Only stores the listener, so this works before or after binding. The stub registered on
        // connect reads the field for every event, and passing null stops the forwarding.
        mMediaCallback = callback;
        return 0;
    }

    @Override
    public int startPlayVideo(String source, String headers, String danmaku, int type, double position) {
        if (mRemoteService == null) {
            Log.e(TAG, "startPlayVideo error, remote service is null");
            return -2;
        }
        try {
            // The source, headers, danmaku, type and start position are passed through unchanged;
            // the result is 0 once the call returns, whatever the playback outcome.
            mRemoteService.startPlayVideo(mCaller, source, headers, danmaku, type, position);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int stopPlay() {
        if (mRemoteService == null) {
            Log.e(TAG, "stopPlay error, remote service is null");
            return -2;
        }
        try {
            mRemoteService.stopPlay(mCaller);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int setRate(float rate) {
        if (mRemoteService == null) {
            Log.e(TAG, "setRate error, remote service is null");
            return -2;
        }
        try {
            mRemoteService.setRate(mCaller, rate);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public long getDuration() {
        if (mRemoteService == null) {
            Log.e(TAG, "getDuration error, remote service is null");
            return -2L;
        }
        try {
            // Returns the service's value as is; the error results -2L and -3L reuse the codes of
            // the int methods.
            return mRemoteService.getDuration(mCaller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3L;
    }

    @Override
    public long getProgress() {
        if (mRemoteService == null) {
            Log.e(TAG, "getProgress error, remote service is null");
            return -2L;
        }
        try {
            // Like getDuration, this returns the remote value directly, with -2L or -3L on the
            // local error paths.
            return mRemoteService.getProgress(mCaller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3L;
    }

    @Override
    public int setProgress(long milliSecond) {
        if (mRemoteService == null) {
            Log.e(TAG, "setProgress error, remote service is null");
            return -2;
        }
        try {
            // The position is sent in milliseconds, the same unit getProgress is read in.
            mRemoteService.setProgress(mCaller, milliSecond);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    //--------音量控制相关--------//

    @Override
    public int getVolume() {
        if (mRemoteService == null) {
            Log.e(TAG, "getVolume error, remote service is null");
            return -2;
        }
        try {
            // On success the service's volume is returned, not 0, unlike the setter methods.
            return mRemoteService.getVolume(mCaller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    @Override
    public int setVolume(int percent) {
        if (mRemoteService == null) {
            Log.e(TAG, "setVolume error, remote service is null");
            return -2;
        }
        try {
            mRemoteService.setVolume(mCaller, percent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -3;
    }

    /**
     * Registered with the service on connect. Each payload only produces a log line saying whether
     * the data was non-null.
     */
    public IDrariRoDataCallback mInnerDataCallback = new IDrariRoDataCallback.Stub() {
        @Override
        public void onReceived(byte[] data) throws RemoteException {
            boolean rcv = data != null;
            Log.i(TAG, "onReceived: " + rcv);
        }
    };

    @Override
    public boolean support(String feature) {
        // Feature keys are matched exactly and case-sensitively; a null or unknown key returns
        // false. Only these three keys are checked, and none of them needs a live connection.
        if ("data".equals(feature)) {
            return supportSendData();
        }
        if ("dafengshou".equals(feature)) {
            return supportDFS();
        }
        if ("data_float_window".equals(feature)) {
            return supportSendDataFloatWindow();
        }
        return false;
    }

    @Override
    public DrariRoDevice getConnectDrariRoDevice() {
        if (mRemoteService == null) {
            Log.e(TAG, "getConnectDrariRoDevice error, remote service is null");
            return null;
        }
        try {
            // Unlike the other queries, this one signals both the missing handle and a failed call
            // with null rather than a code.
            return mRemoteService.getConnectDrariRoDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getConnectDrariRoDevice error");
        return null;
    }

    public final boolean supportSendData() {
        // Compares the installed version code of the service package with a fixed minimum. The
        // code is read again on every call, so the answer follows service updates without
        // rebinding.
        int drariroVersion = ApiUtils.getVersionCode(mContext, "com.drariro.service");
        return drariroVersion >= 12040701;
    }

    public final boolean supportSendDataFloatWindow() {
        // Same check as supportSendData, against its own minimum.
        int drariroVersion = ApiUtils.getVersionCode(mContext, "com.drariro.service");
        return drariroVersion >= 13000010;
    }

    public final boolean supportDFS() {
        // Same check again, with a separate minimum for the feature that support maps to this
        // method.
        int drariroVersion = ApiUtils.getVersionCode(mContext, "com.drariro.service");
        return drariroVersion >= 12040809;
    }
}
