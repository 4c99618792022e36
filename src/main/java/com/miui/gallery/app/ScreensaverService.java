/*
 * Runs as a foreground service that watches screen, power and call state and launches a
 * screensaver while the screen is off. onCreate first moves old preferences into system settings.
 * It then registers ScreensaverBroadcastReceiver and a call-state listener, but only if the
 * screensaver is enabled with a path; otherwise the service stops itself. The receiver decides
 * when to start. startScreensaver schedules a delayed handler message that opens
 * ScreensaverActivity or, when a demo directory exists, a looping video player, and it holds a CPU
 * wake lock until shortly after launch. Bind and unbind report whether the screensaver is running,
 * which arms or cancels a timer that puts the device to sleep.
 */
package com.miui.gallery.app;

import android.app.Notification;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.cloud.CloudMediaSetBase;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.settings.SystemSettingsHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.os.Build;

public class ScreensaverService extends Service {

    private boolean mNoDataToShow = false;

    /**
     * Assumed idle until the first call-state callback arrives.
     */
    private boolean mPhoneIdle = true;

    private ScreensaverBroadcastReceiver mReceiver = new ScreensaverBroadcastReceiver();

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only CALL_STATE_IDLE counts as idle, so ringing and off-hook both block new
            // screensaver starts.
            mPhoneIdle = (state == TelephonyManager.CALL_STATE_IDLE);
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * Has no methods; bind, rebind and unbind serve only as running signals for the receiver.
     */
    private IScreensaverService.Stub mBinder = new IScreensaverService.Stub() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A client binding means the screensaver is showing, which arms the slideshow-time sleep
        // timer.
        mReceiver.onScreensaverStateChange(true);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        mReceiver.onScreensaverStateChange(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mReceiver.onScreensaverStateChange(false);
        // Returning true makes the system call onRebind on later binds, so each new bind still
        // reaches onScreensaverStateChange(true).
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidContext.startEntryClass(this);
        // Migration runs before the enable check below so that values carried over from old
        // preferences decide whether the service stays.
        moveOldPrefToSysSettings();
        if (SystemSettingsHelper.sGetScreensaverActivateMode() && !TextUtils.isEmpty(SystemSettingsHelper.sGetScreensaverPath())) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Registered only when enabled; screen and power broadcasts drive every start and stop
            // decision in the receiver.
            registerReceiver(mReceiver, filter);
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // Foreground state keeps the process from being reclaimed while it waits for the
            // screen to go off.
            startForeground(3, new Notification());
        } else {
            // onDestroy still runs after this, with neither the receiver nor the call listener
            // registered.
            this.stopSelf();
        }
    }

    private void moveOldPrefToSysSettings() {
        // Runs only when system settings do not yet hold screensaver values and the old key
        // exists; removing the old preferences at the end makes it a one-time move.
        if (!SystemSettingsHelper.isScreensaverPerfsInSystemSettings()
                && PreferenceHelper.containsKey("screensaver_activate_mode")) {
            boolean screensaver = PreferenceHelper.sGetScreensaverActivateMode();
            boolean charge = PreferenceHelper.sGetScreensaverActivateOnlyCharging();
            String filePath = PreferenceHelper.sGetScreensaverPath();
            int slideShowTime = PreferenceHelper.sGetSlideshowTime();
            String path = "";
            String displayName = "";
            if (!TextUtils.isEmpty(filePath)) {
                // The file path becomes a media-set path; if no media set exists for it, path and
                // display name are both written empty, and onCreate then stops the service.
                path = MediaSetUtils.getPathFromFilePathForScreensaver(filePath);
                DataManager mDataManager = ((GalleryAppImpl) getApplication()).getDataManager();
                MediaSet mediaSet = mDataManager.getMediaSet(path);
                if (mediaSet != null) {
                    displayName = mediaSet.getDisplayName();
                } else {
                    path = "";
                }
            }
            SystemSettingsHelper.sSetDisplayName(displayName);
            SystemSettingsHelper.sSetScreensaverActivate(screensaver);
            SystemSettingsHelper.sSetScreensaverActivateOnlyCharging(charge);
            SystemSettingsHelper.sSetScreensaverPath(path);
            SystemSettingsHelper.sSetSlideshowTime(slideShowTime);
            PreferenceHelper.sRemoveOldScreensaverPreferences();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released here as well in case the service ends while a launch is pending.
        ScreensaverWakeLock.releaseCpuLock();
        GalleryUtils.safeUnregisterReceiver(this, mReceiver);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // true also removes the foreground notification.
        this.stopForeground(true);
    }

    class ScreensaverBroadcastReceiver extends BroadcastReceiver {

        private boolean mScreensaverRunning = false;

        /**
         * Rebuilt on every startScreensaver, so its demo check and video list reflect the settings
         * at that moment.
         */
        private PlayDemoVideoHelper mPlayDemoVideoHelper;

        /**
         * True from SCREEN_OFF until SCREEN_ON; POWER_CONNECTED starts a screensaver only in this
         * state.
         */
        private boolean mIsScreenOff;

        /**
         * Data-check thread of the latest start; handler message 4 is matched against its id.
         */
        private CheckScreensaverDataThread mThread;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on always clears the screen-off state and any pending launch.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mIsScreenOff = false;
                cancelWaitingJob();
            }
            String path = SystemSettingsHelper.sGetScreensaverPath();
            // Settings are checked again on every broadcast because they can change after
            // onCreate. Nothing else happens while a password must be entered.
            if (!SystemSettingsHelper.sGetScreensaverActivateMode() || TextUtils.isEmpty(path) ||
                    GalleryUtils.isNeedInputPassword()) {
                return;
            }
            // A cloud album is skipped when cloud sync is not possible.
            if (!GalleryCloudUtils.isGalleryCloudSyncable(context) && isCloudAlbum(path)) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mIsScreenOff = false;
                cancelWaitingJob();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mIsScreenOff = true;
                // A screen-off while the screensaver shows closes it instead of starting another.
                if (mScreensaverRunning) {
                    killScreensaver();
                } else if (mPhoneIdle && (!SystemSettingsHelper.sGetScreensaverActivateOnlyCharging()
                        || checkIsCharging())) {
                    startScreensaver();
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                // Covers plugging in after the screen is already off in charging-only mode;
                // without that mode the screen-off branch alone decides.
                if (mIsScreenOff && mPhoneIdle && SystemSettingsHelper.sGetScreensaverActivateOnlyCharging()) {
                    startScreensaver();
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                if (SystemSettingsHelper.sGetScreensaverActivateOnlyCharging()) {
                    // Unplugging in charging-only mode drops a pending launch and closes a running
                    // screensaver.
                    cancelWaitingJob();
                    killScreensaver();
                }
            } else {
                Log.e("ScreensaverService", "unused action is received: " + action);
            }
        }

        private boolean isCloudAlbum(String path) {
            DataManager mDataManager = ((GalleryAppImpl) getApplication()).getDataManager();
            MediaSet mediaSet = mDataManager.getMediaSet(path);
            // True only when the media set exists and is a CloudMediaSetBase; an unknown path
            // counts as local.
            return !(mediaSet == null || !(mediaSet instanceof CloudMediaSetBase));
        }

        private void killScreensaver() {
            // Closing is requested by broadcasting this action rather than by finishing an
            // activity directly.
            Intent intentToKill = new Intent("screensaver-action-kill");
            ScreensaverService.this.sendBroadcast(intentToKill);
        }

        private boolean checkIsCharging() {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only reads the last sticky ACTION_BATTERY_CHANGED intent without
            // registering anything.
            Intent batteryStatus = ScreensaverService.this.registerReceiver(null, ifilter);
            // A missing status reads as -1 and counts as not charging; FULL counts, so a full
            // battery on the charger still qualifies.
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        }

        /**
         * Built with the service object, so it uses the main looper, and launches, lock releases
         * and sleeps run there in order.
         */
        public Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Message 0 is the delayed launch: demo video when a demo directory exists,
                    // otherwise ScreensaverActivity, which needs NEW_TASK from a service context.
                    case 0:
                        if (mPlayDemoVideoHelper.shouldPlayDemo()) {
                            mPlayDemoVideoHelper.play();
                        } else {
                            Intent intent = new Intent(ScreensaverService.this,
                                    ScreensaverActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                ScreensaverService.this.startActivity(intent);
                            } catch (ActivityNotFoundException exception) {
                            }
                        }
                        // The CPU lock is kept two more seconds so the launched screen can come up
                        // before the device may sleep again.
                        sendEmptyMessageDelayed(1, 2 * 1000);
                        break;
                    case 1:
                        ScreensaverWakeLock.releaseCpuLock();
                        break;
                    case 3:
                        // Message 3 is the slideshow timeout; it sleeps the device only if the
                        // screensaver still runs.
                        if (mScreensaverRunning) {
                            ((PowerManager) ScreensaverService.this.getSystemService(Context.POWER_SERVICE))
                                    .goToSleep(SystemClock.uptimeMillis());
                        }
                        break;
                    case 4:
                        // In demo mode a data result never cancels the launch.
                        if (mPlayDemoVideoHelper.shouldPlayDemo()) {
                            return;
                        }
                        // Message 4 carries a count in arg1 and a thread in obj; matching thread
                        // ids ignores results from an earlier start's thread, so only the current
                        // pending launch is cancelled when arg1 is zero or less.
                        if (message.arg1 <= 0 && mThread.getId() == ((CheckScreensaverDataThread) message.obj).getId()) {
                            cancelWaitingJob();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Removes only the pending launch; a running screensaver is left alone.
         */
        private void cancelWaitingJob() {
            mHandler.removeMessages(0);
            ScreensaverWakeLock.releaseCpuLock();
        }

        private void startScreensaver() {
            mPlayDemoVideoHelper = new PlayDemoVideoHelper(((GalleryAppImpl) ScreensaverService.this.getApplication()).getDataManager());
            mThread = new CheckScreensaverDataThread(mHandler, ((GalleryAppImpl) getApplication()).getDataManager());

            // Clears an earlier pending launch and releases its lock before a new one is
            // scheduled.
            cancelWaitingJob();
            // Drops a queued lock release so it cannot free the wake lock acquired below.
            mHandler.removeMessages(1);

            // The five-second wait gives SCREEN_ON and the data check time to cancel; demo mode
            // launches at once.
            int delay = 5 * 1000;
            if (mPlayDemoVideoHelper.shouldPlayDemo()) {
                delay = 0;
            }

            mHandler.sendEmptyMessageDelayed(0, delay);

            // Held until message 1 or a cancel releases it, so the delayed message still fires
            // with the screen off.
            ScreensaverWakeLock.acquireCpuWakeLock(ScreensaverService.this);

            // Started after the launch is queued, so its result finds message 0 still pending and
            // can cancel it.
            mThread.start();
        }

        public void onScreensaverStateChange(boolean isScreenSaverRunning) {
            mScreensaverRunning = isScreenSaverRunning;
            if (isScreenSaverRunning) {
                int mSlideshowTime = SystemSettingsHelper.sGetSlideshowTime();
                // Slideshow time is in seconds; zero or less means no automatic sleep. Example: 30
                // schedules message 3 after 30000 ms.
                if (mSlideshowTime > 0) {
                    Handler handler = this.mHandler;
                    handler.sendEmptyMessageDelayed(3, mSlideshowTime * 1000);
                }
            } else {
                mHandler.removeMessages(3);
            }
        }
    }

    class PlayDemoVideoHelper {

        private boolean mShouldPlay;

        private final DataManager mDataManager;

        /**
         * Play paths from the selected album; may stay empty even when demo mode is on.
         */
        private ArrayList<String> mVideoPathList = new ArrayList<String>();

        PlayDemoVideoHelper(DataManager dataManager) {
            mDataManager = dataManager;
            mShouldPlay = init();
        }

        public boolean shouldPlayDemo() {
            return mShouldPlay;
        }

        private boolean init() {
            String name = "/xmzjvideo123";
            // Any existing directory with this name on non-data storage turns demo mode on.
            List<String> pathList = StorageUtils.getNonDataSDCardFilePath(name);
            if (pathList == null || pathList.size() == 0) {
                return false;
            }
            boolean flagExist = false;
            for (String path : pathList) {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    flagExist = true;
                }
            }
            if (!flagExist) {
                return false;
            }
            // With no path, or a path whose media set is missing, demo mode stays on with an empty
            // list, so play does nothing and no ScreensaverActivity starts either.
            String path = SystemSettingsHelper.sGetScreensaverPath();
            if (!TextUtils.isEmpty(path)) {
                MediaSet mediaSet = mDataManager.getMediaSet(path);
                if (mediaSet == null) {
                    return true;
                }
                // A filtered view of the selected album is loaded in full; items without a play
                // path are skipped.
                String filterPath = FilterUtils.newFilterPath(path, 2);
                MediaSet videoFilterAlbum = mDataManager.getMediaSet(Path.fromString(filterPath));
                videoFilterAlbum.reload();
                int midiaCount = videoFilterAlbum.getMediaItemCount();
                ArrayList<MediaItem> videoList = videoFilterAlbum.getMediaItem(0, midiaCount);
                for (MediaItem item : videoList) {
                    String videoPath = item.getPlayPath();
                    if (!TextUtils.isEmpty(videoPath)) {
                        mVideoPathList.add(videoPath);
                    }
                }
            }
            return true;
        }

        public void play() {
            if (mVideoPathList.size() == 0) {
                return;
            }
            // NO_HISTORY keeps the player out of the back stack; NEW_TASK is required from a
            // service context.
            final int flags = 0 | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK;
            String[] videoArray = new String[mVideoPathList.size()];
            videoArray = mVideoPathList.toArray(videoArray);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("uri_list", videoArray);
            intent.putExtra("play_index", 0);
            intent.putExtra("loop", true);
            intent.addFlags(flags);
            intent.putExtra("screensaver", true);
            // The player component differs by build type.
            if (Build.IS_INTERNATIONAL_BUILD) {
                intent.setClassName("com.miui.videoplayer", "com.miui.videoplayer.VideoPlayerActivity");
            } else {
                intent.setClassName("com.miui.video", "com.miui.videoplayer.VideoPlayerActivity");
            }
            try {
                ScreensaverService.this.startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(ScreensaverService.this, ScreensaverService.this.getString(R.string.can_not_open_video), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
