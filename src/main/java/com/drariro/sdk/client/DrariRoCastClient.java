/*
 * Picks a versioned cast client at construction and forwards every cast, photo, playback, volume
 * and device call to it unchanged. The constructor first reads the service package's version code
 * and two feature flags into static fields. It then builds the V2 client when that code is at
 * least 12040501 and the V1 client otherwise. Because those statics are shared, each new instance
 * overwrites the values set by the one before.
 */
package com.drariro.sdk.client;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.cast.v1.DrariRoCastClientV1;
import com.drariro.sdk.cast.v2.DrariRoCastClientV2;
import com.drariro.sdk.util.ApiUtils;

public class DrariRoCastClient implements IDrariRoCastClient {

    private static final String TAG = "MLC::DrariRoCastClient";

    private final static String MIPLAY_PACKAGE_NAME = "com.drariro.service";

    /**
     * Shared across instances and rewritten by every constructor; stays 0 until the first client
     * is built.
     */
    public static int VERSION_CODE = 0;

    /**
     * Like VERSION_CODE, this reflects only the most recently constructed client.
     */
    public static boolean SUPPORT_MIPLAY_SCANNER = false;

    public static boolean SUPPORT_MIRROR_ABILITY = false;

    /**
     * Target of all delegation, chosen in the constructor by service version.
     */
    public IDrariRoCastClient mClientImpl;

    public DrariRoCastClient(Context context) {
        // Defaults to P2P support on and an empty suffix, so the caller name is just the package
        // name.
        this(context, true, "");
    }

    public DrariRoCastClient(Context context, boolean supportP2P, String callerSuffix) {

        // For example, package com.example.app with suffix ":cast" yields caller
        // com.example.app:cast, which is passed only to the V2 client.
        String caller = context.getPackageName() + callerSuffix;
        Log.i(TAG, "DrariRoCastClient version = 3.1.16");
        VERSION_CODE = ApiUtils.getVersionCode(context, MIPLAY_PACKAGE_NAME);
        SUPPORT_MIPLAY_SCANNER = ApiUtils.isSupportMiPlayScanner(context, MIPLAY_PACKAGE_NAME);
        SUPPORT_MIRROR_ABILITY = ApiUtils.isSupportMirrorAbility(context, MIPLAY_PACKAGE_NAME);
        // Newer DrariRo service versions use the V2 client
        if (VERSION_CODE >= 12040501) {
            // A version code of exactly 12040501 already takes this branch, while 12040500 falls
            // to V1.
            mClientImpl = new DrariRoCastClientV2(context, supportP2P, caller);
            Log.i(TAG, "DrariRoCastClientV2 " + mClientImpl.hashCode() + ", caller= " + caller + ", pid= " + Process.myPid());
        } else {
            // V1 receives only the context, so supportP2P and caller affect nothing beyond the log
            // line.
            mClientImpl = new DrariRoCastClientV1(context);
            Log.i(TAG, "DrariRoCastClientV1 " + mClientImpl.hashCode() + ", caller= " + caller + ", pid= " + Process.myPid());
        }
    }

    /**
     * 初始化投屏Client
     *
     * @param callback 初始化回调
     * @return 调用返回值
     */
    @Override
    public int init(DrariRoCastCallback callback) {
        // Return codes come straight from the selected client; this class adds no checks of its
        // own.
        return mClientImpl.init(callback);
    }

    /**
     * 释放投屏Client
     */
    @Override
    public void release() {
        mClientImpl.release();
    }

    /**
     * @return 调用结果值
     */
    @Override
    public int startWithUI(int flag) {
        return mClientImpl.startWithUI(flag);
    }

    @Override
    public int stopConnect(int code) {
        return mClientImpl.stopConnect(code);
    }

    /**
     * 开始投屏图片
     *
     * @return 调用结果值
     */
    @Override
    public int startPhotoShow() {
        return mClientImpl.startPhotoShow();
    }

    @Override
    public int showPhoto(String path) {
        return mClientImpl.showPhoto(path);
    }

    /**
     * 操作图片
     *
     * @return 调用结果值
     */
    @Override
    public int operatePhoto(String url, int code, int angle, int xpos, int ypos, int xlens, int ylens, float mode) {
        return mClientImpl.operatePhoto(url, code, angle, xpos, ypos, xlens, ylens, mode);
    }

    /**
     * 结束投屏图片
     *
     * @return 调用结果值
     */
    @Override
    public int stopPhotoShow() {
        return mClientImpl.stopPhotoShow();
    }

    @Override
    public int setMediaCallback(DrariRoMediaCallback mediaCallback) {
        return mClientImpl.setMediaCallback(mediaCallback);
    }

    @Override
    public int startPlayVideo(String url, String cname, String cookie, int index, double volume) {
        return mClientImpl.startPlayVideo(url, cname, cookie, index, volume);
    }

    @Override
    public int stopPlay() {
        return mClientImpl.stopPlay();
    }

    @Override
    public int setRate(float rate) {
        return mClientImpl.setRate(rate);
    }

    @Override
    public long getDuration() {
        return mClientImpl.getDuration();
    }

    @Override
    public long getProgress() {
        return mClientImpl.getProgress();
    }

    @Override
    public int setProgress(long progress) {
        return mClientImpl.setProgress(progress);
    }

    @Override
    public int getVolume() {
        return mClientImpl.getVolume();
    }

    @Override
    public int setVolume(int volume) {
        return mClientImpl.setVolume(volume);
    }

    @Override
    public boolean support(String feature) {
        // Feature answers come from the wrapped client, separately from the static SUPPORT_ flags
        // read at construction.
        return mClientImpl.support(feature);
    }

    @Override
    public DrariRoDevice getConnectDrariRoDevice() {
        return mClientImpl.getConnectDrariRoDevice();
    }
}
