/*
 * Loads cloud-driven gallery settings for sync prompts, storage-full dialogs, upgrade offers and a
 * top-bar notice, falling back to built-in defaults when data is missing, unparsable or stale. A
 * background updater asks the server for several scene ids at once, stamps the reply with the
 * local time and hands it to the shared instance. The instance keeps the reply in memory and
 * persists it to preferences as JSON. Per-scene settings are parsed lazily from that reply and
 * kept in separate caches, which every update or reset clears so the next read parses them again.
 */
package com.miui.gallery.cloud.control

import android.content.ContentResolver
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.AccountCache
import com.miui.gallery.base.syncresult.CheckResult
import com.miui.gallery.cloud.CloudUtils
import com.miui.gallery.cloud.HostManager
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.trash.TrashUtils
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.TextTools
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils
import java.util.Locale
import miui.cloud.sync.FamilyInfo
import miui.cloud.util.SyncAutoSettingUtil
import miui.os.Build
import org.apache.http.message.BasicNameValuePair

class GalleryMiCloudConfig {

    /**
     * Whole server reply; null means it is re-read from preferences on next access.
     */
    private var mConfigsBeanCache: ConfigsBean? = null
    /**
     * Per-scene caches below start null and are filled by the matching getter on first read.
     */
    private var mMiCloudUpgradeConfigCache: MiCloudUpgradeConfig? = null
    private var mMiCloudDialogConfigCache: MiCloudDialogConfig? = null
    private var mMiCloudNewFullSpaceDialogCache: MiCloudFullSpaceDialogConfig? = null
    private var mTopBarCloudSpaceNoticeCache: TopBarCloudSpaceNoticeConfig? = null

    companion object {

        private const val TAG = "GalleryMiCloudConfig"

        /**
         * Process-wide instance; the static helpers and the updater all read and write this one
         * object, so its caches are shared.
         */
        val INSTANCE: GalleryMiCloudConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GalleryMiCloudConfig()
        }

        val DEFAULT_CONFIG_BEAN by lazy {
            // Fallback with a single placeholder scene and updateTime 0, so the one-day freshness
            // check in miCloudUpgradeConfig always treats it as stale.
            ConfigsBean(
                listOf(
                    MiCloudSceneConfig(
                        -1,
                        ""
                    )
                ),
                0L
            )
        }

        val DEFAULT_UPGRADE_CONFIG by lazy {
            MiCloudUpgradeConfig(0, null, null, null)
        }

        val DEFAULE_FULL_SPACE_DIALOG_CONFIG by lazy {
            MiCloudFullSpaceDialogConfig(false)
        }

        val DEFAULT_TOP_BAR_CLOUD_SPACE_CONFIG by lazy {
            TopBarCloudSpaceNoticeConfig(false)
        }

        val DEFAULT_DIALOG_CONFIG by lazy {
            // Values are 43200 minutes (30 days), a count of 7, and 4320 minutes (3 days),
            // matching the fallbacks used by the getters below.
            MiCloudDialogConfig(43200L, 7L, 4320L)
        }

        /**
         * Match is exact against the lowercased default locale string, for example "zh_cn" for
         * Chinese (China), so an entry tagged "zh" alone would not match; null means no entry
         * fits.
         */
        fun getCurrentLanguageText(list: List<CustomTextBean>?): String? {
            if (list.isNullOrEmpty()) return null
            val currentLanguage = Locale.getDefault().toString().lowercase()
            list.forEach {
                if (it.language == currentLanguage) {
                    logi("language match, return ${it.language}", TAG)
                    return it.text
                }
            }
            return null
        }

        /**
         * Uses the non-short-circuit and, so the config is read and logged even when the language
         * check fails.
         */
        fun needShowNewFullDialog() =
            TextTools.isZhCNLanguage() and INSTANCE.miCloudNewFullSpaceDialogConfig.showNewFullSpaceDialog

        @JvmStatic
        fun needShowTopBarCloudSpaceNotice() =
            TextTools.isZhCNLanguage() and INSTANCE.topBarCloudSpaceNoticeConfig.showTopBarCloudSpaceNotice

        @JvmStatic
        fun isShareAccount(): Boolean {
            try {
                val familyInfo: FamilyInfo? =
                    CloudInfoUtils.getMiCloudFamilyInfo(Locale.getDefault().toString())
                if (familyInfo != null) {
                    logi("familyInfo isSharing: ${familyInfo.isFamilySharerSharing()}", TAG)
                    return familyInfo.isFamilySharerSharing()
                }
            } catch (e: Exception) {
                logw("getMiCloudFamilyInfo error", TAG)
            }
            return false
        }
    }

    /**
     * A zero or negative configured count falls back to 7.
     */
    val maxSpaceFullShowCount: Long
        get() = if (miCloudDialogConfig.maxSpaceFullTipShowCount > 0) {
            miCloudDialogConfig.maxSpaceFullTipShowCount
        } else 7

    // configured in minutes, default 3 days
    val minSpaceFullTipShowDuration: Long
        get() = if (miCloudDialogConfig.minSpaceFullTipShowDuration > 0) {
            miCloudDialogConfig.minSpaceFullTipShowDuration * 60 * 1000
        } else 259200000L

    // configured in minutes, default 30 days
    val clearSpaceFullCountInterval: Long
        get() = if (miCloudDialogConfig.clearSpaceFullCountInterval > 0) {
            // For example 43200 minutes gives 2592000000 ms; non-positive values use that same
            // fallback.
            miCloudDialogConfig.clearSpaceFullCountInterval * 60 * 1000
        } else 2592000000L

    val cloudSpaceFreeUpgradeState: Int
        get() = miCloudUpgradeConfig.upgradeStage

    val jumpSourceForSyncTextLine: String
        get() {
            // Stage 1 further splits on VIP status; stage 2 and every other value each map to a
            // fixed source string.
            return when (cloudSpaceFreeUpgradeState) {
                1 -> {
                    if (TrashUtils.isVip()) {
                        "gallery_textlink_syncfail_upgrade"
                    } else {
                        "gallery_textlink_syncfail_pay"
                    }
                }
                2 -> "gallery_textlink_syncfail_0pay"
                else -> "gallery_textlink_syncfail"
            }
        }

    val cloudSyncDescText: String?
        get() = getCurrentLanguageText(
            miCloudUpgradeConfig.prefixCustomText
        )

    val cloudSyncActionFreeText: String?
        get() = getCurrentLanguageText(
            miCloudUpgradeConfig.upgradeFreeCustomText
        )

    val cloudSyncActionText: String?
        get() = getCurrentLanguageText(
            miCloudUpgradeConfig.upgradeCustomText
        )

    val miCloudConfigs: ConfigsBean
        get() {
            // Parsed once from preferences; a parse exception or null result becomes the default
            // bean, which is then cached like a real reply.
            if (mConfigsBeanCache == null) {
                var configsBean = try {
                    GsonUtils.fromJson(
                        GalleryPreferences.MiCloud.getCloudConfig(),
                        ConfigsBean::class.java
                    )
                } catch (e: Exception) {
                    logw("getMiCloudConfigs gson fromJson error", TAG)
                    DEFAULT_CONFIG_BEAN
                }
                if (configsBean == null) {
                    configsBean = DEFAULT_CONFIG_BEAN
                }
                mConfigsBeanCache = configsBean
            }
            return mConfigsBeanCache!!
        }

    val miCloudUpgradeConfig: MiCloudUpgradeConfig
        get() {
            val configsBean = miCloudConfigs
            // 如果一天没有更新，则认为是废弃数据，使用默认值
            if (System.currentTimeMillis() - configsBean.updateTime > 86400000L) {
                logw("deperated cloudConfig, ${configsBean.updateTime} ", TAG)
                return DEFAULT_UPGRADE_CONFIG
            }
            if (mMiCloudUpgradeConfigCache == null) {
                // Scene 1 is the upgrade scene in the updater's request list.
                var upgradeConfig = try {
                    GsonUtils.fromJson(
                        getConfig(
                            this.miCloudConfigs,
                            1
                        ), MiCloudUpgradeConfig::class.java
                    )
                } catch (e: Exception) {
                    logw("getMiCloudUpgradeConfig gson fromJson error", TAG)
                    DEFAULT_UPGRADE_CONFIG
                }
                if (upgradeConfig == null) {
                    upgradeConfig = DEFAULT_UPGRADE_CONFIG
                }
                mMiCloudUpgradeConfigCache = upgradeConfig
            }
            return mMiCloudUpgradeConfigCache!!
        }

    val miCloudDialogConfig: MiCloudDialogConfig
        get() {
            if (mMiCloudDialogConfigCache == null) {
                // Scene 3 holds the storage-full tip dialog limits read by the duration and count
                // getters above.
                var miCloudDialogConfig = try {
                    GsonUtils.fromJson(
                        getConfig(
                            miCloudConfigs,
                            3
                        ), MiCloudDialogConfig::class.java
                    )
                } catch (e: Exception) {
                    logw("getMiCloudDialogConfig gson fromJson error", TAG)
                    DEFAULT_DIALOG_CONFIG
                }
                if (miCloudDialogConfig == null) {
                    miCloudDialogConfig = DEFAULT_DIALOG_CONFIG
                }
                mMiCloudDialogConfigCache = miCloudDialogConfig
            }
            return mMiCloudDialogConfigCache!!
        }

    fun ensureMiCloudConfigBlocked() {
        // Only fetches when nothing is persisted yet; the fetch runs on the calling thread, so
        // this must not be called from the main thread.
        if (TextUtils.isEmpty(GalleryPreferences.MiCloud.getCloudConfig())) {
            CloudConfigUpdater.updateCloudConfigBlocked()
        }
    }

    val miCloudNewFullSpaceDialogConfig: MiCloudFullSpaceDialogConfig
        get() {
            if (mMiCloudNewFullSpaceDialogCache == null) {
                // Scene 8 is the new full-space dialog scene.
                var miCloudDialogConfig = try {
                    GsonUtils.fromJson(
                        getConfig(
                            miCloudConfigs,
                            8
                        ), MiCloudFullSpaceDialogConfig::class.java
                    )
                } catch (e: Exception) {
                    logw("getMiCloudNewFullSpaceDialogConfig gson fromJson error", TAG)
                    DEFAULE_FULL_SPACE_DIALOG_CONFIG
                }
                if (miCloudDialogConfig == null) {
                    miCloudDialogConfig = DEFAULE_FULL_SPACE_DIALOG_CONFIG
                }
                mMiCloudNewFullSpaceDialogCache = miCloudDialogConfig
            }
            logi("getMiCloudNewFullSpaceDialogConfig success: $mMiCloudNewFullSpaceDialogCache", TAG)
            return mMiCloudNewFullSpaceDialogCache!!
        }

    val topBarCloudSpaceNoticeConfig: TopBarCloudSpaceNoticeConfig
        get() {
            if (mTopBarCloudSpaceNoticeCache == null) {
                // Scene 13 is the top-bar cloud space notice scene.
                var topBarCloudSpaceNoticeConfig = try {
                    GsonUtils.fromJson(
                        getConfig(
                            miCloudConfigs,
                            13
                        ), TopBarCloudSpaceNoticeConfig::class.java
                    )
                } catch (e: Exception) {
                    logw("getTopBarCloudSpaceNoticeConfig gson fromJson error", TAG)
                    DEFAULT_TOP_BAR_CLOUD_SPACE_CONFIG
                }
                if (topBarCloudSpaceNoticeConfig == null) {
                    topBarCloudSpaceNoticeConfig = DEFAULT_TOP_BAR_CLOUD_SPACE_CONFIG
                }
                mTopBarCloudSpaceNoticeCache = topBarCloudSpaceNoticeConfig
            }
            logi("getTopBarCloudSpaceNoticeConfig success", TAG)
            return mTopBarCloudSpaceNoticeCache!!
        }

    fun updateConfig(configBean: ConfigsBean) {
        logw("updateConfig", TAG)
        // The in-memory bean is replaced before persisting, so later reads in this process see it
        // without reparsing. The per-scene caches are cleared so the next read reparses them.
        mConfigsBeanCache = configBean
        mMiCloudDialogConfigCache = null
        mMiCloudUpgradeConfigCache = null
        mMiCloudNewFullSpaceDialogCache = null
        mTopBarCloudSpaceNoticeCache = null
        // Persisting afterwards lets the next process start read the same reply through
        // miCloudConfigs.
        GalleryPreferences.MiCloud.setCloudConfig(GsonUtils.toJson(configBean))
    }

    fun resetCloudConfig() {
        logw("reset cloud config", TAG)
        // Preferences are overwritten before the caches are dropped, so the next read reparses
        // from the stored value and does not see the old reply.
        GalleryPreferences.MiCloud.setCloudConfig("")
        this.mConfigsBeanCache = null
        mMiCloudDialogConfigCache = null
        mMiCloudUpgradeConfigCache = null
        mMiCloudNewFullSpaceDialogCache = null
        mTopBarCloudSpaceNoticeCache = null
    }

    class CloudConfigUpdater {
        companion object {
            fun startUpdate(force: Boolean = false) {
                // Global builds never fetch, so they keep whatever is persisted or the defaults.
                if (Build.IS_GLOBAL_BUILD) {
                    return
                }
                logi("call startUpdate", TAG)
                // Returns at once; the fetch and update happen on the misc pool.
                ThreadManager.getMiscPool().submit { updateCloudConfigBlocked(force) }
            }

            /**
             * 该方法不要在主线程调用
             */
            @WorkerThread
            fun updateCloudConfigBlocked(force: Boolean = false) {
                // Without a cached account nothing is requested and the current config stays as it
                // is.
                val account = AccountCache.getAccount()
                if (account == null) {
                    logw("no account return", TAG)
                    return
                }
                // Both the system-wide auto-sync switch and auto-sync for the gallery provider
                // must be on before the server is contacted.
                if (!SyncAutoSettingUtil.getXiaomiGlobalSyncAutomatically() ||
                    !ContentResolver.getSyncAutomatically(account, "com.miui.gallery.cloud.provider")
                ) {
                    logw("sync disable", TAG)
                    return
                }
                logi("start updateCloudConfigBlock", TAG)
                // scenes: upgrade, full space tip dialog, new full space dialog, top bar cloud space notice
                val asyncResult = requestForCloudConfig(
                    1,
                    3,
                    8,
                    13
                )
                // Only error code 0 carries data; every other code leaves the stored config
                // unchanged.
                if (asyncResult.mError == 0) {
                    try {
                        val configsBean = GsonUtils.fromJson(
                            asyncResult.mData,
                            ConfigsBean::class.java
                        )
                        // The local receive time becomes the freshness stamp that
                        // miCloudUpgradeConfig compares against one day.
                        configsBean.updateTime = System.currentTimeMillis()
                        INSTANCE.updateConfig(configsBean)
                        logi("update cloud config success ${configsBean.updateTime}", TAG)
                    } catch (e: Exception) {
                        // A malformed reply is logged and dropped, keeping the previous config.
                        logw("json parse error", TAG)
                    }
                } else {
                    logw(
                        "startUpdateASync requestForUserHomeInfo data failed: ${asyncResult.mData}", TAG
                    )
                }
            }

            @WorkerThread
            fun requestForCloudConfig(vararg sceneIds: Int): AsyncResult<String> {
                // Preconditions are checked in order, and each failure returns its own negative
                // code without touching the network: -11 when CTA disallows network, -4 with no
                // account, -3 with no ext token.
                if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
                    // CTA not allowed
                    return AsyncResult.create(-11)
                }
                val context = GalleryApp.sGetAndroidContext()
                val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(
                    -4
                )
                val extToken = CloudUtils.getExtToken(context, account)
                return if (extToken == null) {
                    AsyncResult.create(-3)
                } else {
                    val params = java.util.ArrayList<BasicNameValuePair?>()
                    val idsBuilder = StringBuilder()
                    // Joins the ids with commas and no trailing separator, for example 1, 3, 8, 13
                    // becomes "1,3,8,13".
                    sceneIds.forEachIndexed { index, sceneId ->
                        idsBuilder.append(sceneId)
                        if (index != sceneIds.size - 1) {
                            idsBuilder.append(",")
                        }
                    }
                    params.add(BasicNameValuePair("sceneIds", idsBuilder.toString()))
                    val requestUrl = HostManager.Cloud.getCloudConfigRequestUrl()

                    // Blocking request to the cloud config host with the account and ext token.
                    val json = CloudUtils.getFromXiaomi(
                        requestUrl, params, account, extToken, 0, false
                    )
                    // A non-zero server code is passed through unchanged as the result's error.
                    val errorCode = CheckResult.parseErrorCode(json)
                    if (errorCode != 0) {
                        logw(
                            "requestForCloudConfig failed, reason is $errorCode", TAG
                        )
                        AsyncResult.create(errorCode)
                    } else {
                        val data = json?.optJSONObject("data")
                        // A missing or empty data object gives -2; otherwise the data object is
                        // returned as a JSON string with code 0.
                        if (data != null && data.length() != 0) {
                            AsyncResult.create(0, data.toString())
                        } else {
                            // unknown error
                            AsyncResult.create(-2)
                        }
                    }
                }
            }
        }
    }

}
