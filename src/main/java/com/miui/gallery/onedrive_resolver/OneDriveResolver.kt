/*
 * Bridges the gallery to an external backup app through that app's content provider `call` API. It
 * reads and caches backup and account status, starts sync, reports UI events, and opens the app's
 * screens or its store listing. Every provider call goes through doCall, which holds mLock and
 * uses one lazily acquired client until releaseClient closes it. The status cache, a refresh flag
 * and an error counter are shared: three failed calls block status reads and sync starts. They
 * stay blocked until statusChanged, run by the process lifecycle observer or the backup broadcast
 * receiver, clears the count and marks the cache stale.
 */
package com.miui.gallery.onedrive_resolver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.miui.gallery.GalleryApp
import com.miui.gallery.onedrive_resolver.OneDriveConstant.APP_EVENT
import com.miui.gallery.onedrive_resolver.OneDriveConstant.Action
import com.miui.gallery.onedrive_resolver.OneDriveConstant.IntentExtraName
import com.miui.gallery.onedrive_resolver.OneDriveConstant.Method
import com.miui.gallery.onedrive_resolver.OneDriveConstant.ReferrerSource
import com.miui.gallery.onedrive_resolver.OneDriveConstant.ResultBundle
import com.miui.gallery.onedrive_resolver.OneDriveConstant.Scene
import com.miui.gallery.onedrive_resolver.OneDriveConstant.StartSource
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.ui.homewidget.onedrive.OneDriveTrackUtils
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.PhotoModelTypeUtil
import com.miui.gallery.util.ReceiverUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * The fields below are shared by main-thread callbacks and work-handler tasks. The init block runs
 * on the object's first access.
 */
object OneDriveResolver {

    private const val TAG = "ONE_DRIVE_OneDriveResolver"

    /**
     * Created and registered on the first status read while the app is installed. Unregistered
     * when the process lifecycle reaches onDestroy.
     */
    private var mBackUpReceiver: OneDriveBackupStatusChangedReceiver? = null

    /**
     * The single provider client used by every doCall. It is read and written only under mLock;
     * see getClientLocked and releaseClient.
     */
    private var mClient: ContentProviderClient? = null
    private val mLock = ReentrantLock()

    /**
     * The last status bundle. A failed call stores null here, so the next read calls the provider
     * again even without statusChanged.
     */
    private var mStatusCache :Bundle? = null
    /**
     * Set by statusChanged and cleared after getBackupAndAccountStatus refetches.
     */
    private var mStatusShouldUpdate :Boolean = false
    /**
     * Raised by exceptions in doCall and getClientLocked. At 3 or more, status reads return null
     * and startOneDriveSync returns false.
     */
    private var mErrorTimes :Int = 0

    /**
     * -1 means not computed yet; getCustomerSegment stores 0, 1 or 3 here once a type check
     * matches.
     */
    private var mCacheCustomerSegement = -1
    val mContext: Context by lazy { GalleryApp.sGetAndroidContext() }

    /**
     * Reposted by releaseClient when the lock is busy, so closing is retried later on the main
     * handler.
     */
    private val mReleaseRunnable = Runnable {
        releaseClient()
    }

    private var mProcessObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            logi(content = "app onResume", tag = TAG)
            // Resuming marks the status stale and zeroes the error count, so the next read queries
            // the provider again even after three failures.
            statusChanged()
            if (canStartOneDriveSync()) {
                // Posted to the work handler because doCall can wait up to 2 seconds for the lock
                // and then makes a cross-process call.
                ThreadManager.getWorkHandler().post {
                    startOneDriveSync()
                }
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            logi(content = "app onPause", tag = TAG)
            statusChanged()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            logi(content = "app onDestroy", tag = TAG)
            if (mBackUpReceiver != null) {
                ReceiverUtils.safeUnregisterReceiver(
                    mContext,
                    mBackUpReceiver
                )
            }
        }
    }


    /**
     * Posted to the main handler because androidx LifecycleRegistry requires addObserver to be
     * called on the main thread.
     */
    init {
        ThreadManager.getMainHandler().post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(mProcessObserver)
        }
    }

    /**
     * True only when both the global-build check and the model support check pass.
     */
    fun canStartOneDriveSync(): Boolean {
        if (!BuildUtil.isGlobal()) {
            return false
        }
        if (!PhotoModelTypeUtil.isSupportOneDrive()) {
            return false
        }

        return true
    }

    /**
     * Makes no call itself; the next getBackupAndAccountStatus refetches, and the zeroed count
     * lets doCall-based paths run again.
     */
    fun statusChanged(){
        DefaultLogger.fd(TAG, "oneDrive status changed")
        mStatusShouldUpdate = true
        mErrorTimes = 0
    }

    /**
     * Returns null when the app is missing or the error limit is reached. Otherwise it returns the
     * cached bundle, refreshing it first when it is stale or absent.
     */
    fun getBackupAndAccountStatus(): Bundle? {
        if (!isOneDriveInstalled()) {
            return null
        }
        // The null check keeps the receiver registered only once per instance.
        if (mBackUpReceiver == null) {
            mBackUpReceiver = OneDriveBackupStatusChangedReceiver()
            ReceiverUtils.registerReceiver(
                mContext,
                mBackUpReceiver,
                "com.microsoft.skydrive.BACKUP_SWITCH_STATUS_CHANGE"
            )
        }

        // After three failed calls, status reads return null until statusChanged() zeroes the
        // count on app resume/pause or a backup switch broadcast.
        if (mErrorTimes >= 3) {
            logi(content = "error more times", tag = TAG)
            return  null
        }

        // Example: after onResume sets mStatusShouldUpdate, the next read calls
        // GET_BACKUP_AND_ACCOUNT_STATUS with the BROWSER_BANNER scene. Later reads reuse that
        // bundle until the flag is set again.
        if (mStatusShouldUpdate || mStatusCache == null) {
            mStatusCache = doCall(
                method = Method.GET_BACKUP_AND_ACCOUNT_STATUS,
                arg = Scene.BROWSER_BANNER,
                extras = getCallApiExtras(Scene.BROWSER_BANNER)
            )
            // Logs null when the call produced no bundle.
            logi(content = "status changed curStatus is ${mStatusCache?.getBoolean(OneDriveConstant.ResultBundle.IS_BACKUP_ON)}", tag = TAG)
            mStatusShouldUpdate = false
        }

        return mStatusCache
    }

    fun isBackupOn(): Boolean{
        // A missing status reads as backup off.
        return  getBackupAndAccountStatus()?.getBoolean(OneDriveConstant.ResultBundle.IS_BACKUP_ON) ?: false
    }

    fun getQuotaStatus(): Int{
        // -1 is returned when no status is available.
        return  getBackupAndAccountStatus()?.getInt(OneDriveConstant.ResultBundle.QUOTA_STATUS) ?: -1
    }

    fun accountCanUpgrade(): Boolean{
        return  getBackupAndAccountStatus()?.getBoolean(OneDriveConstant.ResultBundle.ACCOUNT_CAN_UPGRADE) ?: false
    }

    /**
     * Uses the same error limit as status reads, but does not reset it or touch the status cache.
     */
    fun startOneDriveSync(): Boolean {
        if (mErrorTimes >= 3) {
            return  false
        }
        DefaultLogger.fd(TAG, "startOneDriveSync")
        if (!isOneDriveInstalled()) {
            DefaultLogger.w(
                TAG,
                "oneDrive not installed,stop call"
            )
            return false
        }
        // Sends FROM_GALLERY as the argument while the extras carry the GALLERY_SETTINGS scenario.
        val bundle = doCall(
            method = Method.START_SYNC,
            arg = StartSource.FROM_GALLERY,
            extras = getCallApiExtras(Scene.GALLERY_SETTINGS)
        )
        return  bundle?.getBoolean(ResultBundle.IS_SYNC_STARTED) ?: false
    }

    /**
     * Extras for provider calls: the cached or computed customer segment plus the scene string.
     */
    fun getCallApiExtras(scenario: String): Bundle {
        val extras = Bundle()
        extras.putInt(IntentExtraName.CUSTOMER_SEGMENT, getCustomerSegment())
        extras.putString(IntentExtraName.SCENARIO, scenario)
        return extras
    }

    fun getAppEventExtras(appEvent: String): Bundle {
        var extras = Bundle()
        extras.putInt(IntentExtraName.CUSTOMER_SEGMENT, getCustomerSegment())
        extras.putString(IntentExtraName.APP_EVENT, appEvent)
        return extras
    }

    /**
     * Maps the banner id and visibility to an event. Example: action "2" with show false sends
     * UPSELL_BANNER_DISMISSED_B. Ids "3" and "4" both map to the upgrade events. Any other id
     * sends UPSELL_BANNER_SHOW_A whatever show is.
     */
    fun notifyBannerEvent(action: String, show: Boolean) {
        var event = APP_EVENT.UPSELL_BANNER_SHOW_A
        when (action) {
            "1" -> event = if (show) {
                APP_EVENT.UPSELL_BANNER_SHOW_A
            } else {
                APP_EVENT.UPSELL_BANNER_DISMISSED_A
            }
            "2" -> event = if (show) {
                APP_EVENT.UPSELL_BANNER_SHOW_B
            } else {
                APP_EVENT.UPSELL_BANNER_DISMISSED_B
            }
            "3" -> event = if (show) {
                APP_EVENT.UPGRADE_BANNER_SHOWN
            } else {
                APP_EVENT.UPGRADE_BANNER_DISMISSED
            }
            "4" -> event = if (show) {
                APP_EVENT.UPGRADE_BANNER_SHOWN
            } else {
                APP_EVENT.UPGRADE_BANNER_DISMISSED
            }
        }
        notifyAppEvent(event)
    }

    fun notifyLinkShowEvent(linkTag: Int) {
        // Tag 0 or any unknown tag reports the upsell link; tag 1 reports the upgrade link.
        var event = APP_EVENT.UPSELL_LINK_SHOWN
        when (linkTag) {
            0 -> event = APP_EVENT.UPSELL_LINK_SHOWN
            1 -> event = APP_EVENT.UPGRADE_LINK_SHOWN
        }
        notifyAppEvent(event)
    }

    fun notifyOdSettingBannerShowEvent() {
        val event = APP_EVENT.GALLERY_SETTINGS_OD_BANNER_SHOWN
        notifyAppEvent(event)
    }

    /**
     * Fire-and-forget: the result bundle is discarded, and a failure only raises the error count.
     */
    fun notifyAppEvent(event :String) {
        ThreadManager.getWorkHandler().post {
            doCall(
                method = Method.NOTIFY_APP_EVENT,
                arg = StartSource.FROM_GALLERY,
                extras = getAppEventExtras(event)
            )
        }
    }

    fun isOneDriveInstalled(): Boolean {
        return IntentUtil.checkAppInstalled(GalleryApp.sGetAndroidContext(), "com.microsoft.skydrive")
    }

    /**
     * source 0, 1 or 2 selects the banner, link or settings scene; any other value falls back to
     * the banner scene.
     */
    fun startOneDriveSetupProcess(context: Activity, source: Int) {
        startOneDriveIntent(
            context,
            Action.BACKUP_ACCOUNT_SETUP,
            getCustomerSegment(),
            getSceneByActionSource(source),
            null
        )
    }

    fun startOneDriveAccountUpgrade(context: Activity, source: Int) {
        startOneDriveIntent(
            context,
            Action.BACKUP_ACCOUNT_UPGRADE,
            getCustomerSegment(),
            getSceneByActionSource(source),
            null
        )
    }

    fun startOneDriveBackupSettingsActivity(context: Activity) {
        startOneDriveIntent(
            context,
            Action.VIEW_BACKUP_SETTINGS,
            getCustomerSegment(),
            Scene.GALLERY_SETTINGS,
            null
        )
    }

    /**
     * A null activity only logs. Any exception from building or starting the intent is caught and
     * printed.
     */
    fun startOneDriveInstall(activity: Activity?, type: Int) {
        if (activity == null) {
            DefaultLogger.d("ONE_DRIVE_OneDriveDataHelper", "activity is null")
            return
        }
        try {
            // getSourceStr also sends a click-tracking event, so this step has a side effect
            // beyond choosing the referrer.
            val source = getSourceStr(type)
            val storeUri =
                ("https://play.google.com/store/apps/details?id=com.microsoft.skydrive"
                        + "&referrer=app=com.miui.gallery&source=$source")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(storeUri)
            // Limits the intent to the store package. If that package is absent, startActivity
            // throws and the catch below handles it.
            intent.setPackage("com.android.vending")
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Type 0 maps to BANNER_A, 1 to LINK, 2 to SETTINGS and any other value to LINK. The chosen
     * value is tracked on every call.
     */
    fun getSourceStr(type: Int): String {
        var source = ReferrerSource.LINK
        when (type) {
            0 -> {
                source = ReferrerSource.BANNER_A
            }
            1 -> {
                source = ReferrerSource.LINK
            }
            2 -> {
                source = ReferrerSource.SETTINGS
            }
        }
        val map: MutableMap<String, Any> = HashMap()
        map["tip"] = "403.101.4.1.32965"
        map["type"] = source
        OneDriveTrackUtils.trackClick(map)
        return source
    }

    /**
     * Returns null on lock timeout, a missing client or any exception. Only exceptions, including
     * an interrupt while waiting for the lock, raise mErrorTimes.
     */
    fun doCall(method: String, arg: String, extras: Bundle?) :Bundle? {
        var bundle: Bundle? = null
        try {
            // The timed wait keeps a caller from blocking indefinitely behind another provider
            // call or a release.
            if (mLock.tryLock(2, TimeUnit.SECONDS)) {
                try {
                    DefaultLogger.fd(
                        TAG,
                        "oneDrive api call method=${method} arg${arg} extras${extras}")
                    bundle = getClientLocked()?.call(method, arg, extras)
                } finally {
                    mLock.unlock()
                }
            } else {
                DefaultLogger.w(
                    TAG,
                    "Failed to acquire lock within 2 seconds"
                )
            }
        } catch (e: Exception) {
            DefaultLogger.e(
                TAG,
                "oneDrive call fail: ",
                e
            )
            mErrorTimes++
        }
        return bundle
    }

    /**
     * Caller must hold mLock. A client is acquired only when mClient is null and is then reused
     * until releaseClient(). If acquiring throws, mClient stays null and the error count rises.
     */
    fun getClientLocked() : ContentProviderClient? {
        // Reuses the existing client, so only the first call after a release acquires a new one.
        if (mClient != null) {
            return mClient
        }
        try {
            mClient = mContext.contentResolver
                .acquireContentProviderClient(OneDriveConstant.AUTHORITY_URI)
        } catch (e : IllegalArgumentException) {
            e.printStackTrace()
            mErrorTimes++
        }
        return mClient
    }

    // Closes the client only while no call holds the lock; otherwise retries later
    fun releaseClient(): Unit {
        // Does not wait: a doCall in progress keeps the client open, and closing is rescheduled
        // instead.
        if (mLock.tryLock()) {
            mClient?.close()
            mClient = null
            mLock.unlock()
        } else {
            // Removing before posting keeps at most one pending retry in the main queue.
            ThreadManager.getMainHandler().removeCallbacks(mReleaseRunnable)
            ThreadManager.getMainHandler().postDelayed(
                mReleaseRunnable,
                1000L
            )
        }
        // Runs whether or not the client was closed. Afterwards, resume and pause no longer mark
        // the status stale or trigger sync.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(mProcessObserver);
    }

    /**
     * Handles the app's backup switch broadcast by invalidating the cached status.
     */
    class OneDriveBackupStatusChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DefaultLogger.fd(
                TAG,
                "BackupStatusChangedReceiver"
            )
            if ("com.microsoft.skydrive.BACKUP_SWITCH_STATUS_CHANGE" == intent.action) {
                // Moved to the work handler because isBackupOn can make a blocking provider call.
                ThreadManager.getWorkHandler().post {
                    statusChanged()
                    // The refreshed status is read here. If backup is off or the status is
                    // unavailable, the stored banner counters and times are cleared.
                    if (!isBackupOn()) {
                        resetOneDriveTimesSpData()
                    }
                }
            }
        }
    }

    /**
     * Starts the screen by action only, with no package set. Any failure to resolve or start it is
     * logged, not thrown.
     */
    fun startOneDriveIntent(activity: Activity, action: String, customerSegment: Int, scenario: String, intent: Intent?) {
        try {
            val launchIntent = Intent()
            launchIntent.action = action
            launchIntent.putExtra(IntentExtraName.CUSTOMER_SEGMENT, customerSegment)
            launchIntent.putExtra(IntentExtraName.SCENARIO, scenario)
            if (intent != null) {
                // An optional intent for the receiving screen to run next; every caller here
                // passes null.
                launchIntent.putExtra(IntentExtraName.NEXT_STEP_INTENT, intent)
            }
            activity.startActivity(launchIntent)
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        }
    }

    /**
     * Example: on a device where isTypeA is false and isTypeB is true, the first call caches 1 and
     * later calls return it without re-checking. Types C and D both give 3.
     */
    fun getCustomerSegment(): Int{
        if (mCacheCustomerSegement != -1) {
            return mCacheCustomerSegement
        }
        if (PhotoModelTypeUtil.isTypeA()) {
            mCacheCustomerSegement = 0
            DefaultLogger.d(TAG, "isTypeA")
            return mCacheCustomerSegement
        } else if (PhotoModelTypeUtil.isTypeB()) {
            mCacheCustomerSegement = 1
            DefaultLogger.d(TAG, "isTypeB")
            return mCacheCustomerSegement
        } else if (PhotoModelTypeUtil.isTypeC()){
            mCacheCustomerSegement = 3
            DefaultLogger.d(TAG, "isTypeC")
            return mCacheCustomerSegement
        } else if (PhotoModelTypeUtil.isTypeD()) {
            mCacheCustomerSegement = 3
            DefaultLogger.d(TAG, "isTypeD")
            return mCacheCustomerSegement
        } else {
            // This fallback is not stored, so the type checks run again on each call.
            return 1
        }
    }

    fun getSceneByActionSource(source: Int): String {
        return when(source) {
            0 -> OneDriveConstant.Scene.BROWSER_BANNER
            1 -> OneDriveConstant.Scene.BROWSER_LINK
            2 -> OneDriveConstant.Scene.GALLERY_SETTINGS
            else ->  OneDriveConstant.Scene.BROWSER_BANNER
        }
    }

    /**
     * Zeroes both show counters and both timestamps, for the backup and upgrade banners.
     */
    fun resetOneDriveTimesSpData() {
        PreferenceHelper.putInt("ONE_DRIVE_BANNER_SHOW_TIMES_BACKUP", 0)
        PreferenceHelper.putInt("ONE_DRIVE_BANNER_SHOW_TIMES_UPGRADE", 0)
        PreferenceHelper.putLong("ONE_DRIVE_BANNER_SHOW_TIME_BACKUP", 0L)
        PreferenceHelper.putLong("ONE_DRIVE_BANNER_SHOW_TIME_UPGRADE", 0L)
        DefaultLogger.fd(TAG, "reset one drive times SpData");
    }
}
