/*
 * Watches activity switches inside a fixed set of video app packages and forwards each new
 * foreground activity to the media resource manager service. init registers the binder listener
 * with the process manager. On each change the listener stores the current and previous component
 * names and pushes the current package and class through updateActivityPackage. The resource
 * manager proxy is fetched on first need and dropped after a remote failure, so the next change
 * fetches it again.
 */
package android.media;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.process.IActivityChangeListener;
import miui.process.ProcessManager;

public class VideoBoxVppStubImpl implements VideoBoxVppStub {
    private static final String TAG = "VideoBoxVppStubImpl";
    private static final String PM_SERVICE_NAME = "ProcessManager";
    /**
     * Packages whose activity changes are reported; static, so every instance, including the
     * provider's shared one, registers the same list.
     */
    private static List<String> mVideoPkg = new ArrayList<>(Arrays.asList(
            "com.miui.gallery",
            "com.miui.video",
            "com.qiyi.video",
            "tv.pps.mobile",
            "air.tv.douyu.android",
            "com.youku.phone",
            "com.cmcc.cmvideo",
            "tv.danmaku.bili",
            "com.mxtech.videoplayer.ad",
            "com.ss.android.article.video",
            "com.miui.videoplayer",
            "com.qiyi.i18n",
            "com.ss.android.article.news",
            "com.google.android.youtube",
            "com.amazon.avod.thirdpartyclient",
            "in.startv.hotstar",
            "com.google.android.apps.photos",
            "com.gallery.player",
            "com.netflix.mediaclient",
            "com.iqiyi.i18n",
            "com.miui.mediaviewer",
            "com.tencent.qqlive",
            "com.huya.kiwi",
            "com.bilibili.app.in",
            "com.tencent.qqlivei18n.us",
            "com.youku.international.phone",
            "com.tencent.qqsports",
            "com.tencent.weishi",
            "com.alibaba.android.rimet",
            "com.tencent.mobileqq"));

    private static final String ResourceManager_SERVICE = "media.resource_manager";

    private String mForegroundPackage = "";
    private String mLastForegroundPackage = "";
    private String mCurExtremeVideoActivity;
    private String mCurExtremeVideoPackage;
    private String mLastExtremeVideoActivity;
    private String mLastExtremeVideoPackage;

    /**
     * Cached binder proxy; null until the first successful lookup in the listener and reset to
     * null whenever a call on it fails.
     */
    private IResourceManagerService mResourceManagerService;

    /**
     * Registration only happens when the process manager service is already published; otherwise
     * nothing is registered, no retry is made here, and the listener never fires.
     */
    public void init() {
        //listen for activity changes of the listed video apps
        if (ServiceManager.getService(PM_SERVICE_NAME) != null) {
            ProcessManager.registerActivityChangeListener(mVideoPkg, null,
                    mVideoActListener);
        } else {
            Log.e(TAG, "failed to get ProcessManager service");
        }
    }

    /**
     * Created during construction by the field initializer, so it is already set whenever init
     * runs.
     */
    private IActivityChangeListener.Stub mVideoActListener = new IActivityChangeListener.Stub() {
        @Override
        public void onActivityChanged(ComponentName preName, ComponentName curName) {
            mCurExtremeVideoActivity = curName.getClassName();
            mCurExtremeVideoPackage = curName.getPackageName();
            // The previous names are only used for logging below.
            mLastExtremeVideoActivity = preName.getClassName();
            mLastExtremeVideoPackage = preName.getPackageName();

            //if current videoboxapp is null, do nothing for calling updateActivityPackage
            if (mCurExtremeVideoActivity == null || mCurExtremeVideoPackage == null) {
                return;
            }

            Log.i(TAG, "foreground activity to " + mCurExtremeVideoActivity
                    + ", last foreground activity is " + mLastExtremeVideoActivity
                    + ", foreground package to " + mCurExtremeVideoPackage
                    + ", last foreground package is " + mLastExtremeVideoPackage);

            //Notify VideoBoxApp foreground changes to mediaResourceService
            if (mResourceManagerService == null) {
                IBinder mediaResourceManagerBinder = ServiceManager.getService(ResourceManager_SERVICE);
                if (mediaResourceManagerBinder != null) {
                    mResourceManagerService = IResourceManagerService.Stub.asInterface(mediaResourceManagerBinder);
                    Log.d(TAG, "mResourceManagerService get success");
                } else {
                    Log.d(TAG, "mediaResourceManagerBinder can't get");
                }
            }

            // Checked again because the lookup above can leave the proxy null, in which case this
            // change is simply not reported.
            if (mResourceManagerService != null) {
                try {
                    mResourceManagerService.updateActivityPackage(mCurExtremeVideoPackage, curName.getClassName());
                    Log.d(TAG, "mediaResourceManagerBinder get success");
                } catch (RemoteException ex) {
                    Log.e(TAG, "something happened in updateActivityPackage in mediaResourceService");
                    // Dropping the proxy makes the next activity change look the service up again
                    // instead of reusing a dead binder.
                    mResourceManagerService = null;
                }
            }

        }
    };
}
