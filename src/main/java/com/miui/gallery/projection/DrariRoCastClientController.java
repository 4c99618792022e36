/*
 * Singleton that casts gallery photos and videos to a remote screen through an IDrariRoCastClient
 * delegate and keeps the app's view of that session. getInstance builds the SDK status and media
 * callbacks and then the delegate. clickCastButton opens the SDK connection UI and retries it on
 * failure. onInit and onConnected move the state forward, and onConnected starts the photo show
 * and pushes the pending photo. Callers send photos, zoom and pan geometry or a video while
 * connected, media callbacks fan play state out to registered TV callbacks, and mDataSource
 * answers previous and next photo requests from mMediaSet. stopTvCast ends a session and release
 * drops the delegate, with mState, isConnected, isPlaying and the URL and index fields shared by
 * all of them.
 */
package com.miui.gallery.projection;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.client.IDrariRoCastClient;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.sdk.client.DrariRoMediaCallback;
import com.drariro.sdk.client.DrariRoPhotoSource;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;

public class DrariRoCastClientController  implements DefaultLifecycleObserver {
    private final static String TAG = "DrariRoCastClientController:";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    public static volatile DrariRoCastClientController sInstance;
    /**
     * Start hint for DataSet.getIndexOfItem in getPrevPhoto; updateCurrentPhoto resets it to the
     * shown index and getPrevPhoto moves it to each neighbour it serves.
     */
    public volatile int mSlidePossiblePrePos;
    /**
     * 0 before the SDK reports onInit and again after release; onInit sets 1. hasInit and the
     * guards in playFinish, stopPhotoShow and stopTvCast read it.
     */
    public int mState = 0;
    /**
     * Raw connection flag, set by onConnected and cleared by stopTvCast; the isConnected() method
     * additionally requires hasInit().
     */
    public boolean isConnected = false;
    public boolean isPlaying = false;
    public boolean isShowProjectionFragment = false;
    public IDrariRoCastClient mCastDelegate;
    /**
     * Last URL requested through updateCurrentPhoto, stored even while disconnected so onConnected
     * and onCircleEnd can cast it later.
     */
    public String currentPhotoUrl = "";
    /**
     * Last URL actually sent with showPhoto; an equal request is skipped, so it is cleared
     * wherever a resend must be forced.
     */
    public String lastPhotoUrl = "";
    public int mCurrentIndex = 0;
    /**
     * Cached duration, returned while disconnected and kept from the delegate only when positive.
     */
    public int videoDuration = 0;
    /**
     * Receivers of play state, duration, progress and stop notifications; filled by addCallback.
     */
    public ArrayList<DrariRoCastTVCallback> mCastTvList;
    public ArrayList<DrariRoCastConnectStatusListener> connectStatusListeners;
    public DrariRoCastCallback mCastStatusCallback;
    public DrariRoDevice connectDevice;
    public IConnectController.DataSet mMediaSet;
    /**
     * Start hint for getIndexOfItem in getNextPhoto, kept the same way as mSlidePossiblePrePos.
     */
    public volatile int mSlidePossibleNextPos = 0;
    public DrariRoMediaCallback mCastMediaCallback;
    // 重试投放任务
    public int mStartCastRetryCount = 0;
    /**
     * Posted on the main handler 100 ms after startWithUI returns -2. The counter goes 0, 1, 2, 3
     * across retries, so at most three retries follow the first attempt. Any other result, or
     * removeStartCastTask, resets it to 0.
     */
    public final Runnable mStartCastRetryTask = () -> {
        // 超过了最大次数
        if (mStartCastRetryCount >= 3) {
            return;
        }
        mStartCastRetryCount++;
        clickCastButton();
    };

    private DrariRoCastClientController() {
        // On a new instance these fields are always null, so each block always runs. The callbacks
        // must exist before initDrariRoCastClient hands them to the delegate.
        if (mCastStatusCallback == null) {
            mCastStatusCallback = new DrariRoCastCallback() {
                @Override
                public void onInit() {
                    DefaultLogger.i(TAG, "DrariRoCast Init");
                    // With mState at 1, hasInit() can pass, and so can every isConnected() check.
                    mState = 1;
                }

                @Override
                public void onConnectionChange(int i, DrariRoDevice drariRoDevice, int i1) throws RemoteException {

                }

                @Override
                public void onConnected(DrariRoDevice drariRoDevice, int i) {
                    DefaultLogger.i(TAG, "DrariRoCast Connected");
                    // The flag is set before the notification so listeners receive status 1.
                    isConnected = true;
                    notifyConnectStatusChanged();
                    connectDevice = drariRoDevice;
                    //已连接但未播放
                    lastPhotoUrl = "";
                    // Photo show mode must be running before showPhoto. Clearing lastPhotoUrl just
                    // above keeps a URL sent in an earlier session from being skipped here.
                    startShowPhoto();
                    updateCurrentPhoto(currentPhotoUrl, mCurrentIndex);
                }

                @Override
                public void onDisconnected(DrariRoDevice drariRoDevice, int i) {
                    DefaultLogger.i(TAG, "DrariRoCast Disconnected");
                    // Only ends the session; the delegate survives, unlike onFailure.
                    stopTvCast();
                }

                @Override
                public void onFailure(int i, int i1) {
                    DefaultLogger.i(TAG, "DrariRoCast Failure");
                    stopTvCast();
                    // release drops the delegate and sets mState to 0, so the next clickCastButton
                    // builds a fresh delegate through initDrariRoCastClient.
                    release();
                }

                @Override
                public void onPrivateProtectChange(int i, int i1) throws RemoteException {

                }
            };
        }

        if (mCastMediaCallback == null) {
            mCastMediaCallback = new DrariRoMediaCallback() {
                @Override
                public void onLoading() {
                    DefaultLogger.i(TAG,"DrariRoMediaCallback onLoading");
                }

                @Override
                public void onPlaying() {
                    DefaultLogger.i(TAG,"DrariRoMediaCallback onPlaying");
                    setPlaying(true);
                    // Duration and progress are pushed after the play state, so receivers see
                    // isPlaying true and getProgress can return a real position.
                    updateDuration();
                    updateProgress();
                }

                @Override
                public void onStopped() {
                    DefaultLogger.i(TAG,"DrariRoMediaCallback onStopped");
                    setPlaying(false);
                    // setPlaying(false) runs first so stopVideoPlay's onCircleEnd takes the photo
                    // branch and recasts currentPhotoUrl.
                    stopVideoPlay();
                }

                @Override
                public void onPaused() {
                    DefaultLogger.i(TAG,"DrariRoMediaCallback onPaused");
                    setPlaying(false);
                }

                @Override
                public void onPrevAudio(boolean b) {

                }

                @Override
                public void onNextAudio(boolean b) {

                }

                @Override
                public void onVolume(int i) {
                    DefaultLogger.i(TAG,"DrariRoMediaCallback onVolume i: "+i);
                }
            };
        }

        if (mCastTvList == null) {
            mCastTvList = new ArrayList<>();
        }
        if (connectStatusListeners == null) {
            connectStatusListeners = new ArrayList<>();
        }
        // Runs only after both callbacks and lists exist, since init may report back through them.
        initDrariRoCastClient();
    }

    /**
     * Double-checked locking; the lock is taken only while sInstance is still null.
     */
    public static DrariRoCastClientController getInstance() {
        if (sInstance == null) {
            synchronized (DrariRoCastClientController.class) {
                if (sInstance == null) {
                    sInstance = new DrariRoCastClientController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns -1 for not connected and 1 for connected, the same codes notifyConnectStatusChanged
     * sends, though that one reads only the raw flag.
     */
    public int getConnectStatus() {
        int pluginStatus = -1;
        if (isConnected()) {
            pluginStatus = 1;
        }
        return pluginStatus;
    }

    /**
     * Returns an empty string when not connected, when no device is stored, or when the device
     * name is empty.
     */
    public String getConnectedDevice() {
        if (!isConnected()) {
            return "";
        }
        String deviceName = "";
        if (connectDevice != null && !TextUtils.isEmpty(connectDevice.getName())) {
            deviceName = connectDevice.getName();
            DefaultLogger.i(TAG, "getCastDeviceName: " + deviceName);
        }
        return deviceName;
    }

    /**
     * True only when the device type is exactly "miplay" or "miplay.data"; an empty type gives
     * false.
     */
    public boolean isDrariRoByMiPlay() {
        DrariRoDevice device = connectDevice;
        if (device == null) {
            return false;
        }
        DefaultLogger.w(TAG, "isDrariRoByMiPlay device = " + device);
        if (TextUtils.isEmpty(device.getType())) {
            return false;
        }
        String deviceType = device.getType();
        DefaultLogger.w(TAG, "isDrariRoByMiPlay device type= " + deviceType);
        return TextUtils.equals(deviceType, "miplay") ||
                TextUtils.equals(deviceType, "miplay.data");
    }

    /**
     * Asks the delegate for its device instead of using the cached connectDevice, so it is false
     * once release has cleared the delegate.
     */
    public boolean hasDrariRoDevice() {
        if (mCastDelegate == null) {
            return false;
        }
        DrariRoDevice device = mCastDelegate.getConnectDrariRoDevice();
        if (device != null) {
            return  true;
        }
        return false;
    }

    /**
     * Acts as a toggle: while not fully connected it opens the SDK picker with startWithUI(2),
     * otherwise it ends casting. A missing delegate is rebuilt first.
     */
    public void clickCastButton() {
        DefaultLogger.d(TAG,"clickCastButton hasInit: " + hasInit()  + ", isConnected = "+ isConnected);
        if (mCastDelegate == null) {
            initDrariRoCastClient();
        }

        if (mCastDelegate != null && (!isConnected || !hasInit())) {
            int startWithUIResult = mCastDelegate.startWithUI(2);
            // Any pending retry is removed before a new one may be posted, so at most one retry is
            // queued.
            ThreadManager.getMainHandler().removeCallbacks(mStartCastRetryTask);
            DefaultLogger.w(TAG, "clickCastButton startWithUI: " + startWithUIResult);
            // Only -2 counts as retriable. For example, a result of 0 resets the counter, while -2
            // with the counter at 1 posts the second retry.
            if(startWithUIResult != -2) {
                mStartCastRetryCount = 0;
            } else if(mStartCastRetryCount < 3) {
                // 重试
                ThreadManager.getMainHandler().postDelayed(mStartCastRetryTask, 100);
                DefaultLogger.e(TAG, "clickCastButton retry: " + mStartCastRetryCount);
            }
        } else {
            //关闭投屏
            stopTvCast();
        }
    }

    /**
     * Needs a delegate, a received onInit, and the delegate reporting support for "data".
     */
    public boolean hasInit() {
        if(mCastDelegate!= null && mState == 1) {
            return  mCastDelegate.support("data");
        }
        DefaultLogger.w(TAG, "hasInit false mCastDelegate : " + (mCastDelegate == null) + ", mState = " + mState);
        return false;
    }

    public boolean isConnected() {
        return hasInit() && isConnected;
    }

    /**
     * A non-zero result is only logged and callers are not told.
     */
    public void startShowPhoto() {
        //先启动图片显示才能投图
        if (!isConnected()) {
            DefaultLogger.d(TAG, "startShowPhoto isConnected = false");
            return;
        }
        if (mCastDelegate != null) {
            int result = mCastDelegate.startPhotoShow();
            if (result != 0) {
                DefaultLogger.d(TAG, "startShowPhoto result = " + result);
            }
        }
    }

    /**
     * Kept for mDataSource's neighbour lookups and cleared by release.
     */
    public void updateCurrentFolder(IConnectController.DataSet dataSet) {
        DefaultLogger.d(TAG, "updateCurrentFolder");
        mMediaSet = dataSet;
    }

    /**
     * Sends only when connected, the URL is non-empty and it differs from lastPhotoUrl. For
     * example, calling with ("a", 5) twice sends once. After sending, both slide hints and
     * mCurrentIndex become 5.
     */
    public void updateCurrentPhoto(String photoUrl, int index) {
        currentPhotoUrl = photoUrl;
        if (!isConnected()) {
            DefaultLogger.d(TAG, "updateCurrentPhoto isConnected = false");
            return;
        } else if (TextUtils.isEmpty(photoUrl)) {
            DefaultLogger.w(TAG, "updateCurrentPhoto photoUrl is empty");
            return;

        } else if (TextUtils.equals(lastPhotoUrl, photoUrl)) {
            DefaultLogger.w(TAG, "updateCurrentPhoto photoUrl is not change");
            return;
        } else if(mCastDelegate == null) {
            DefaultLogger.w(TAG, "updateCurrentPhoto mCastDelegate null");
            return;
        }
        int result = mCastDelegate.showPhoto(photoUrl);
        mSlidePossibleNextPos = mSlidePossiblePrePos = mCurrentIndex = index;
        lastPhotoUrl = photoUrl;
        DefaultLogger.d(TAG, "updateCurrentPhoto photoUrl is " + photoUrl
                + ", index = " + index + ", result = " + result);
    }

    /**
     * Forwards the on-screen crop and zoom of the photo to the receiver, with the same guards as
     * updateCurrentPhoto but no duplicate check.
     */
    public void operatePhoto(String photoUrl, int width, int height, int x, int y, int screenwidth, int screenheight, float scale) {
        if (!isConnected()) {
            DefaultLogger.w(TAG, "operatePhoto isConnected = false");
            return;
        }
        if (TextUtils.isEmpty(photoUrl)) {
            DefaultLogger.w(TAG, "operatePhoto photoUrl is " + photoUrl);
            return;
        }
        if (mCastDelegate == null) {
            DefaultLogger.w(TAG, "operatePhoto mCastDelegate is null");
            return;
        }
        int result = mCastDelegate.operatePhoto(photoUrl, width, height, x, y, screenwidth, screenheight, scale);
        DefaultLogger.d(TAG, "operatePhoto photoUrl is " + photoUrl + ", scale = " + scale
                + ", result = " + result);
    }

    /**
     * Photo show is stopped before the video starts. The local path becomes a file URI through
     * Uri.fromFile, and duration is cached for getDuration.
     */
    public void playVideoInRemote(String path, int duration) {
        if (!isConnected()) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            DefaultLogger.w(TAG, "playVideoInRemote path is empty");
            return;
        }
        if (mCastDelegate == null) {
            DefaultLogger.w(TAG, "playVideoInRemote mCastDelegate: null");
            return;
        }
        stopPhotoShow();
        videoDuration = duration;
        String uri = Uri.fromFile(new File(path)).toString();
        int result = mCastDelegate.startPlayVideo(uri, "", null, 0, 0.0);
        DefaultLogger.d(TAG, "playVideoInRemote uri: " + uri + ", result: " + result);
    }

    public boolean isPlaying() {
        if (!isConnected()) {
            return false;
        }
        return isPlaying;
    }

    /**
     * While connected it returns the delegate's value even if that is zero or less, and only a
     * positive value updates the cache. For example, a delegate value of 0 with a cache of 90000
     * returns 0.
     */
    public int getDuration() {
        if (!isConnected()) {
            return videoDuration;
        }
        int duration;
        if (mCastDelegate != null) {
            duration = (int) mCastDelegate.getDuration();
            if (duration > 0) {
                videoDuration = duration;
            }
        } else {
            duration = videoDuration;
        }
        return duration;
    }

    /**
     * Returns -1 when not connected and 0 when there is no delegate.
     */
    private int getVolume() {
        if (!isConnected()) {
            return -1;
        }
        int volume = 0;
        if (mCastDelegate != null) {
            volume = mCastDelegate.getVolume();
            DefaultLogger.d(TAG, "getVolume is " + volume);
        }
        return volume;
    }

    /**
     * Returns 0 unless connected and playing; the delegate's value is narrowed to int.
     */
    public int getProgress() {
        if (!isConnected()) {
            return 0;
        }
        if(!isConnected || !isPlaying) {
            DefaultLogger.w(TAG, "getProgress isPlaying is " + isPlaying + ", isConnected = " + isConnected);
            return 0;
        }
        int position = 0;
        if (mCastDelegate != null) {
            position = (int) mCastDelegate.getProgress();
        }
        return position;
    }

    /**
     * Ignored unless isPlaying() holds, which includes the connection check.
     */
    public void seekTo(int pos) {
        if (!isPlaying()) {
            DefaultLogger.w(TAG, "seekTo isPlaying is " + isPlaying + ", isConnected = " + isConnected);
            return;
        }
        DefaultLogger.d(TAG, "seekTo pos is " + pos);
        if (mCastDelegate != null) {
            mCastDelegate.setProgress(pos);
        }
    }

    public boolean isShowProjectionFragment() {
        return isShowProjectionFragment;
    }

    public void setShowProjectionFragment(boolean showProjectionFragment) {
        isShowProjectionFragment = showProjectionFragment;
    }

    /**
     * Stores the flag first, then notifies every TV callback in list order.
     */
    public void setPlaying(boolean isPlaying) {
        DefaultLogger.d(TAG, "setPlaying:" + isPlaying);
        this.isPlaying = isPlaying;
        int size = mCastTvList.size();
        for (int i = 0; i < size; ++i) {
            mCastTvList.get(i).updatePlayState(isPlaying);
        }
    }

    public void updateDuration() {
        int size = mCastTvList.size();
        for (int i = 0; i < size; ++i) {
            // getDuration is called once per callback, so the delegate is queried on each pass.
            mCastTvList.get(i).updateDuration(getDuration());
        }
    }

    public void updateProgress() {
        int size = mCastTvList.size();
        for (int i = 0; i < size; ++i) {
            // getProgress is queried per callback, so receivers may get slightly different
            // positions.
            mCastTvList.get(i).updateProgress(getProgress());
        }
    }

    //停止当前视频播放
    public void stopVideoPlay() {
        DefaultLogger.d(TAG, "stopVideoPlay");
        // playFinish clears isPlaying before onCircleEnd checks isPlaying(), so onCircleEnd
        // recasts the photo instead of calling back into stopVideoPlay.
        playFinish();
        onCircleEnd(currentPhotoUrl);
    }

    /**
     * Reads the raw isConnected field, not isConnected(), so it reports 1 even before hasInit() is
     * true.
     */
    public final void notifyConnectStatusChanged() {
        int status = -1;
        if (isConnected) {
            status = 1;
        }
        if (connectStatusListeners != null && !connectStatusListeners.isEmpty()) {
            int size = connectStatusListeners.size();
            for (int i = 0; i < size; ++i) {
                connectStatusListeners.get(i).connectStatusChanged(status);
            }
        }
    }

    /**
     * Returns early only when not connected and mState is 0. After an onInit with no connection,
     * it still notifies receivers and calls stopPlay.
     */
    public final void playFinish() {
        if(!isConnected()) {
            if(mState == 0) {
                DefaultLogger.i(TAG,"already playFinish");
                return;
            }
        }

        isPlaying = false;
        //通知释放 收到此回调才能发起新的videoUrl
        if (mCastTvList != null && !mCastTvList.isEmpty()) {
            int size = mCastTvList.size();
            for (int i = 0; i < size; ++i) {
                mCastTvList.get(i).stopVideoPlay();
            }
        }

        if(mCastDelegate == null) {
            DefaultLogger.w(TAG, "playFinish mCastDelegate: null");
            return;
        }
        int result = mCastDelegate.stopPlay();
        DefaultLogger.d(TAG, "playFinish stopPlay result: " + result);
    }

    /**
     * Uses the raw connection flag; the later updateCurrentPhoto still applies the full
     * isConnected() check.
     */
    public void onCircleEnd(String photoUrl) {
        if (!isConnected) {
            DefaultLogger.w(TAG, "onCircleEnd isConnected = false");
            return;
        }
        if (isPlaying()) {
            stopVideoPlay();
        } else {
            DefaultLogger.d(TAG, "onCircleEnd url is " + photoUrl);
            //防止一个店进行循环播放显示小图
            lastPhotoUrl = "";
            // Photo show is restarted because playVideoInRemote stopped it.
            startShowPhoto();
            //投当前图片
            updateCurrentPhoto(photoUrl, mCurrentIndex);
        }
    }

    /**
     * A rate of 1.0 resumes playback, and playPause uses 0.
     */
    public void playStart() {
        if(mCastDelegate == null) {
            DefaultLogger.w(TAG, "playStart mCastDelegate: null");
            return;
        }
        int result = mCastDelegate.setRate(1.0f);
        if(result != 0) {
            DefaultLogger.d(TAG, "playStart result: " + result);
        }
    }

    /**
     * Steps the volume by one with a floor of 0 and no ceiling here. For example, 5 becomes 6 or
     * 4, and when disconnected getVolume gives -1, so both directions send 0.
     */
    public void setVolume(boolean increase) {
        if(mCastDelegate == null) {
            DefaultLogger.w(TAG, "setVolume mCastDelegate: null");
            return;
        }
        int volume;
        if(increase) {
            volume = getVolume() + 1;
        } else {
            volume = Math.max(0, getVolume() - 1);
        }
        int result = mCastDelegate.setVolume(volume);
        if(result != 0) {
            DefaultLogger.d(TAG, "setVolume result: " + result);
        }
    }

    public void playPause() {
        if(mCastDelegate == null) {
            DefaultLogger.w(TAG, "playPause mCastDelegate: null");
            return;
        }
        int result = mCastDelegate.setRate(0f);
        if(result != 0) {
            DefaultLogger.d(TAG, "playPause result: " + result);
        }
    }

    /**
     * Ends the session and then drops the delegate, so later stop calls return early on mState 0.
     */
    public void destroy() {
        DefaultLogger.d(TAG,"destroy");
        stopTvCast();
        release();
    }

    /**
     * Builds a new delegate on the application context and replaces mCastDelegate. The media
     * callback is set before init, which receives the status callback.
     */
    public void initDrariRoCastClient() {
        Context context = GalleryApp.sGetAndroidContext();
        mCastDelegate = new DrariRoCastPlayDelegate(context);
        mCastDelegate.setMediaCallback(mCastMediaCallback);
        int initResult = mCastDelegate.init(mCastStatusCallback);
        DefaultLogger.d(TAG, "initDrariRoCastService initResult:" + initResult);
    }

    /**
     * Null is ignored and duplicates are allowed, so one listener added twice is notified twice.
     */
    public void registerDrariRoCastStatusListener(DrariRoCastConnectStatusListener listener) {
        if (listener == null) {
            return;
        }
        DefaultLogger.d(TAG, "registerDrariRoCastStatusListener");
        if (connectStatusListeners == null) {
            connectStatusListeners = new ArrayList<>();
        }
        synchronized (connectStatusListeners) {
            connectStatusListeners.add(listener);
        }
    }

    public void unregisterDrariRoCastStatusListener(DrariRoCastConnectStatusListener drariRoCastStatusListener) {
        if (connectStatusListeners == null || connectStatusListeners.isEmpty() || drariRoCastStatusListener == null) {
            return;
        }
        DefaultLogger.d(TAG, "unregisterDrariRoCastStatusListener");
        synchronized (connectStatusListeners) {
            connectStatusListeners.remove(drariRoCastStatusListener);
        }
    }

    /**
     * Adding a receiver marks playback as playing and pushes progress and duration to every
     * receiver, the new one included.
     */
    public void addCallback(DrariRoCastTVCallback drariRoCastTVCallback) {
        DefaultLogger.d(TAG, "addCallback");
        synchronized (mCastTvList) {
            mCastTvList.add(drariRoCastTVCallback);
            setPlaying(true);
            updateProgress();
            updateDuration();
        }
    }

    public void removeCallback(DrariRoCastTVCallback drariRoCastTVCallback) {
        if (mCastTvList == null || mCastTvList.isEmpty() || drariRoCastTVCallback == null) {
            return;
        }
        DefaultLogger.d(TAG, "removeCallback");
        synchronized (mCastTvList) {
            // The flag is cleared before removal, so the receiver being removed also gets
            // updatePlayState(false).
            setPlaying(false);
            mCastTvList.remove(drariRoCastTVCallback);
        }
    }

    /**
     * Same guard as playFinish: it proceeds when connected or when mState is 1.
     */
    public void stopPhotoShow() {
        //先停止图片显示才能投视频
        if (!isConnected()) {
            if (mState == 0) {
                DefaultLogger.i(TAG, "stopPhotoShow isConnected: false");
                return;
            }
        }
        if(mCastDelegate == null) {
            DefaultLogger.d(TAG, "stopPhotoShow mCastDelegate: null");
            return;
        }
        int result = mCastDelegate.stopPhotoShow();
        DefaultLogger.d(TAG, "stopPhotoShow result: " + result);
    }

    public void stopTvCast() {
        // The device is cleared before any early return, so getConnectedDevice and
        // isDrariRoByMiPlay stop reporting it.
        connectDevice = null;
        //关闭投屏
        if (!isConnected()) {
            if (mState == 0) {
                DefaultLogger.i(TAG, "already stopCast");
                return;
            }
        }

        if(mCastDelegate == null) {
            DefaultLogger.d(TAG, "stopTvCast mCastDelegate: null");
            return;
        }
        // This point is reached only with mState at 1, since isConnected() implies it. That lets
        // playFinish and stopPhotoShow get past their guards even with the flag now false.
        isConnected = false;
        //停止视频播放
        playFinish();
        //停止图片显示
        stopPhotoShow();
        //关闭连接
        int result = mCastDelegate.stopConnect(2);
        DefaultLogger.d(TAG, "stopConnect result: " + result);
        // Listeners receive -1 because the flag was cleared above.
        notifyConnectStatusChanged();
        // 移除投放任务
        removeStartCastTask();
    }

    /**
     * Afterwards mState is 0 and both listener lists are empty, so listeners and TV callbacks must
     * register again for the next session.
     */
    public void release() {
        DefaultLogger.w(TAG,"release");
        if(mCastDelegate != null) {
            DefaultLogger.w(TAG,"release mCastDelegate");
            mCastDelegate.release();
            mCastDelegate = null;
        }
        mState = 0;
        if (connectStatusListeners != null) {
            connectStatusListeners.clear();
        }
        if (mCastTvList != null) {
            mCastTvList.clear();
        }
        if (mMediaSet != null) {
            mMediaSet = null;
        }

        removeStartCastTask();
    }

    /**
     * Resets the counter too, so a later failed startWithUI gets a full three retries.
     */
    public final void removeStartCastTask() {
        mStartCastRetryCount = 0;
        ThreadManager.getMainHandler().removeCallbacks(mStartCastRetryTask);
    }

    /**
     * Serves neighbour photo paths from mMediaSet; null is returned when no set is loaded or the
     * current path is empty.
     */
    public final DrariRoPhotoSource mDataSource = new DrariRoPhotoSource() {

        @Override
        public String getPrevPhoto(String currentPhotoPath, boolean isCircle) {
            String resultPath = null;
            DefaultLogger.v(TAG, "getPrevPhoto: " +  (TextUtils.isEmpty(currentPhotoPath) ? "" : currentPhotoPath));
            if(mMediaSet!= null && !TextUtils.isEmpty(currentPhotoPath)) {
                // The slide hint is passed as the place where getIndexOfItem starts its search.
                int index = mMediaSet.getIndexOfItem(currentPhotoPath, mSlidePossiblePrePos);
                int nextIndex = index - 1;
                // 以下清况不循环播放，连续左滑，返回同一张图
                if(!isCircle && nextIndex < 0) {
                    mSlidePossiblePrePos = index;
                } else {
                    // Wraps below zero. For example, with 10 items and index 0, -1 becomes (-1 +
                    // 10) % 10 = 9. Without circling at index 0, the result stays null and the
                    // hint stays 0.
                    nextIndex = (nextIndex + mMediaSet.getCount()) % mMediaSet.getCount();
                    mSlidePossiblePrePos = nextIndex;
                    BaseDataItem item = mMediaSet.getItem(null, nextIndex);
                    resultPath = item == null ? null : item.getPathDisplayBetter();
                }
                DefaultLogger.i(TAG, "getPrevPhoto=" + resultPath + " index=" + nextIndex + " isRecycle=" + isCircle);
            }
            return resultPath;
        }

        @Override
        public String getNextPhoto(String currentPhotoPath, boolean isCircle) {
            String resultPath = null;
            DefaultLogger.v(TAG, "getNextPhoto: "+  (TextUtils.isEmpty(currentPhotoPath) ? "" : currentPhotoPath));
            if(mMediaSet!= null && !TextUtils.isEmpty(currentPhotoPath)) {
                // Searches from mSlidePossibleNextPos, mirroring getPrevPhoto.
                int index = mMediaSet.getIndexOfItem(currentPhotoPath, mSlidePossibleNextPos);
                int nextIndex = index + 1;
                // 以下清况不循环播放，连续右滑，返回同一张图
                if(!isCircle && nextIndex >= mMediaSet.getCount()) {
                    mSlidePossibleNextPos = index;
                } else {
                    // Wraps past the end. For example, with 10 items and index 9, 10 % 10 = 0.
                    // Without circling the result stays null and the hint stays at 9.
                    nextIndex %= mMediaSet.getCount();
                    mSlidePossibleNextPos = nextIndex;
                    BaseDataItem item = mMediaSet.getItem(null, nextIndex);
                    resultPath = item == null ? null : item.getPathDisplayBetter();
                }
                DefaultLogger.i(TAG, "getNextPhoto=" + resultPath + " index=" + nextIndex + " isRecycle=" + isCircle);
            }
            return resultPath;
        }
    };
}
