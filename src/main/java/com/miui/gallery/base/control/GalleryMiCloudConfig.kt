/*
 * Fetches, stores and caches server-controlled settings for cloud-space notices, upgrade prompts
 * and sync-failure texts. CloudConfigUpdater requests several scene ids at once when an account
 * exists and sync is enabled. It parses the reply into a ConfigsBean, stamps the receipt time and
 * passes it to INSTANCE.updateConfig, which saves the JSON in preferences and clears every cache.
 * The getters lazily rebuild the bean from the saved JSON, then parse each scene's JSON into its
 * own cached object, falling back to a default object on a null result or a parse exception.
 * resetCloudConfig empties both the stored JSON and all caches, so the next read sees the
 * defaults.
 */
package com.miui.gallery.base.control

import android.content.ContentResolver
import android.text.TextUtils
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncresult.CheckResult
import com.miui.gallery.cloud.HostManager
import com.miui.gallery.cloud.account.AccountCache
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.trash.TrashUtils
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.TextTools
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils
import java.util.Locale
import miui.cloud.util.SyncAutoSettingUtil
import miui.os.Build
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair

private const val TAG = "GalleryMiCloudConfig"

class GalleryMiCloudConfig {

    companion object {
        val INSTANCE: GalleryMiCloudConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GalleryMiCloudConfig() }

        val DEFAULT_CONFIG_BEAN: ConfigsBean by lazy {
            // A placeholder bean holding a single scene with id -1, used whenever the stored JSON
            // is missing or cannot be parsed.
            ConfigsBean(listOf(MiCloudSceneConfig(-1, "")), 0)
        }

        val DEFAULT_UPGRADE_CONFIG: MiCloudUpgradeConfig by lazy {
            MiCloudUpgradeConfig(0, null, null, null)
        }

        private val DEFAULE_FULL_SPACE_DIALOG_CONFIG: MiCloudFullSpaceDialogConfig by lazy {
            MiCloudFullSpaceDialogConfig(false)
        }

        val DEFAULT_TOP_BAR_CLOUD_SPACE_CONFIG: TopBarCloudSpaceNoticeConfig by lazy {
            TopBarCloudSpaceNoticeConfig(false)
        }

        val DEFAULT_MEMBER_SHIP_DIALOG_CONFIG: MiCloudMemberShipDialogConfig by lazy {
            MiCloudMemberShipDialogConfig(false)
        }

        val DEFAULT_DIALOG_CONFIG: MiCloudDialogConfig by lazy {
            // As minutes, 4320 and 43200 equal the 3-day and 30-day fallbacks used by the duration
            // getters below, and 7 equals the show-count fallback.
            MiCloudDialogConfig(43200, 7, 4320)
        }

        fun getCurrentLanguageText(list: List<CustomTextBean>?): String? {
            var result: String? = null
            val textBeans = list ?: return null
            if (textBeans.isEmpty()) return null
            // Lowercasing with Locale.ROOT avoids locale-specific case rules, so a default locale
            // of zh_CN becomes "zh_cn"; a bean must carry exactly that string to match.
            val language = Locale.getDefault().toString().lowercase(Locale.ROOT)

            // The first matching bean wins and there is no fallback to another language, so an
            // unmatched locale yields null, as do a null or empty list.
            textBeans.forEach {
                if (it.language == language) {
                    "language match, return ${it.language}".logi(TAG)
                    result = it.text
                    return result
                }
            }

            return result
        }

        @JvmStatic
        fun needShowTopBarCloudSpaceNotice(): Boolean {
            // 只有中文显示
            val isZhCn = TextTools.isZhCNLanguage()
            // The non-short-circuit `and` means the config is read and logged even when the
            // language check is false.
            return getINSTANCE().getTopBarCloudSpaceNoticeConfig().showTopBarCloudSpaceNotice and isZhCn
        }

        @JvmStatic
        fun needShowMemberShipDialog(): Boolean {
            // 只有中文显示
            val isZhCn = TextTools.isZhCNLanguage()
            return getINSTANCE().getMiCloudMemberShipDialogConfig().showPopUpNotification and isZhCn
        }

        @JvmStatic
        fun isShareAccount(): Boolean {
            // Any exception from the family-info lookup is swallowed, so both an error and a null
            // info report false.
            try {
                val familyInfo =
                    CloudInfoUtils.getMiCloudFamilyInfo(
                        Locale.getDefault().toString()
                    )
                familyInfo?.let {
                    "familyInfo isSharing: ${it.isFamilySharerSharing}".logi(TAG)
                    return it.isFamilySharerSharing
                }
            } catch (e: Exception) {
                "getMiCloudFamilyInfo error".logw(TAG)
            }
            return false
        }

        @JvmName("getInstanceOfCompanion") private fun getINSTANCE(): GalleryMiCloudConfig = INSTANCE
    }

    /**
     * Each cache stays null until its first read and is cleared together with the others by
     * updateConfig and resetCloudConfig; there is no synchronization around them.
     */
    private var mConfigsBeanCache: ConfigsBean? = null
    private var mMiCloudUpgradeConfigCache: MiCloudUpgradeConfig? = null
    private var mMiCloudNewFullSpaceDialogCache: MiCloudFullSpaceDialogConfig? = null
    private var mTopBarCloudSpaceNoticeCache: TopBarCloudSpaceNoticeConfig? = null
    private var mMiCloudDialogConfigCache: MiCloudDialogConfig? = null
    private var mMiCloudMemberShipDialogCache: MiCloudMemberShipDialogConfig? = null

    fun getMaxSpaceFullShowCount(): Long {
        // A configured count of zero or less falls back to 7.
        return if (getMiCloudDialogConfig().maxSpaceFullTipShowCount > 0) {
            getMiCloudDialogConfig().maxSpaceFullTipShowCount
        } else {
            7
        }
    }

    fun getMinSpaceFullTipShowDuration(): Long {
        return if (getMiCloudDialogConfig().minSpaceFullTipShowDuration > 0) {
            // The config value is in minutes and is converted to milliseconds, e.g. 4320 × 60 ×
            // 1000 = 259,200,000 ms (3 days); a value of zero or less uses that same 3 days.
            getMiCloudDialogConfig().minSpaceFullTipShowDuration * 60 * 1000
        } else {
            3L * 24 * 60 * 60 * 1000
        }
    }

    fun getClearSpaceFullCountInterval(): Long {
        return if (getMiCloudDialogConfig().clearSpaceFullCountInterval > 0) {
            // Same minute-to-millisecond conversion, e.g. 43200 gives 2,592,000,000 ms (30 days),
            // which is also the fallback for values of zero or less.
            getMiCloudDialogConfig().clearSpaceFullCountInterval * 60 * 1000
        } else {
            30L * 24 * 60 * 60 * 1000
        }
    }

    fun getCloudSpaceFreeUpgradeState(): Int {
        return getMiCloudUpgradeConfig().upgradeStage
    }

    fun getJumpSourceForSyncTextLine(): String {
        // The upgrade stage picks the jump source; stage 1 splits on VIP status, and any unknown
        // stage, including an expired config's default 0, uses the plain sync-fail source.
        return when (getCloudSpaceFreeUpgradeState()) {
            0 -> "gallery_textlink_syncfail"
            1 -> if (TrashUtils.isVip()) "gallery_textlink_syncfail_upgrade" else "gallery_textlink_syncfail_pay"
            2 -> "gallery_textlink_syncfail_0pay"
            else -> "gallery_textlink_syncfail"
        }
    }

    fun getCloudSyncDescText(): String? {
        return getCurrentLanguageText(getMiCloudUpgradeConfig().prefixCustomText)
    }

    fun getCloudSyncActionFreeText(): String? {
        return getCurrentLanguageText(getMiCloudUpgradeConfig().upgradeFreeCustomText)
    }

    fun getCloudSyncActionText(): String? {
        return getCurrentLanguageText(getMiCloudUpgradeConfig().upgradeCustomText)
    }

    fun getMiCloudConfigs(): ConfigsBean {
        if (mConfigsBeanCache == null) {
            // Whatever is produced here, including the default bean, stays cached until
            // updateConfig or resetCloudConfig runs, so a later change to the preference alone is
            // not seen.
            mConfigsBeanCache = try {

                val configJson = GalleryPreferences.MiCloud.getCloudConfig()
                val c = GsonUtils.fromJson(configJson, ConfigsBean::class.java) ?: DEFAULT_CONFIG_BEAN
                c
            } catch (e: Exception) {
                "getMiCloudConfigs gson fromJson error".logw(TAG)
                DEFAULT_CONFIG_BEAN
            }
        }
        return mConfigsBeanCache!!
    }

    fun ensureMiCloudConfigBlocked() {
        // When nothing is stored, this runs the network fetch synchronously on the calling thread.
        if (TextUtils.isEmpty(GalleryPreferences.MiCloud.getCloudConfig())) {
            CloudConfigUpdater.updateCloudConfigBlocked()
        }
    }

    fun getMiCloudUpgradeConfig(): MiCloudUpgradeConfig {
        // 云控数据超过一天视为过期
        if (System.currentTimeMillis() - getMiCloudConfigs().updateTime >
            24L * 60 * 60 * 1000
        ) {
            "deperated cloudConfig, ${getMiCloudConfigs().updateTime} ".logw(TAG)
            return DEFAULT_UPGRADE_CONFIG
        }
        if (mMiCloudUpgradeConfigCache == null) {
            mMiCloudUpgradeConfigCache = try {
                // getConfig takes a scene id; the dialog, top-bar and membership getters follow
                // the same parse-or-default pattern with ids 3, 13 and 19. Unlike this getter,
                // none of them expire.
                val upgradeConfig = getMiCloudConfigs().getConfig(1)
                GsonUtils.fromJson(
                    upgradeConfig,
                    MiCloudUpgradeConfig::class.java
                ) ?: DEFAULT_UPGRADE_CONFIG
            } catch (e: Exception) {
                "getMiCloudUpgradeConfig gson fromJson error".logw(TAG)
                DEFAULT_UPGRADE_CONFIG
            }
        }
        return mMiCloudUpgradeConfigCache!!
    }

    fun getMiCloudDialogConfig(): MiCloudDialogConfig {
        if (mMiCloudDialogConfigCache == null) {
            mMiCloudDialogConfigCache = try {
                val dialogConfig =
                    getMiCloudConfigs().getConfig(3)
                GsonUtils.fromJson(
                    dialogConfig,
                    MiCloudDialogConfig::class.java
                ) ?: DEFAULT_DIALOG_CONFIG
            } catch (e: Exception) {
                "getMiCloudDialogConfig gson fromJson error".logw(TAG)
                DEFAULT_DIALOG_CONFIG
            }
        }
        return mMiCloudDialogConfigCache!!
    }

    fun getTopBarCloudSpaceNoticeConfig(): TopBarCloudSpaceNoticeConfig {
        if (mTopBarCloudSpaceNoticeCache == null) {
            mTopBarCloudSpaceNoticeCache = try {
                val config =
                    getMiCloudConfigs().getConfig(13)
                GsonUtils.fromJson(
                    config,
                    TopBarCloudSpaceNoticeConfig::class.java
                ) ?: DEFAULT_TOP_BAR_CLOUD_SPACE_CONFIG
            } catch (e: Exception) {
                "getTopBarCloudSpaceNoticeConfig gson fromJson error".logw(TAG)
                DEFAULT_TOP_BAR_CLOUD_SPACE_CONFIG
            }
        }
        "getTopBarCloudSpaceNoticeConfig success".logi(TAG)
        return mTopBarCloudSpaceNoticeCache!!
    }

    fun getMiCloudMemberShipDialogConfig(): MiCloudMemberShipDialogConfig {
        if (mMiCloudMemberShipDialogCache == null) {
            mMiCloudMemberShipDialogCache = try {
                val result =
                    getMiCloudConfigs().getConfig(19)
                GsonUtils.fromJson(
                    result,
                    MiCloudMemberShipDialogConfig::class.java
                ) ?: DEFAULT_MEMBER_SHIP_DIALOG_CONFIG
            } catch (e: Exception) {
                "getMiCloudMemberShipDialogConfig gson fromJson error".logw(TAG)
                DEFAULT_MEMBER_SHIP_DIALOG_CONFIG
            }
        }
        "getMiCloudMemberShipDialogConfig success: $mMiCloudMemberShipDialogCache".logi(TAG)
        return mMiCloudMemberShipDialogCache!!
    }

    fun updateConfig(configBean: ConfigsBean) {
        "updateConfig".logw(TAG)
        // The bean and its stored JSON are replaced, and the per-scene caches are cleared so the
        // next read parses them from the new bean.
        mConfigsBeanCache = configBean
        mMiCloudDialogConfigCache = null
        mMiCloudUpgradeConfigCache = null
        mMiCloudNewFullSpaceDialogCache = null
        mTopBarCloudSpaceNoticeCache = null
        mMiCloudMemberShipDialogCache = null
        // Persisting the JSON lets getMiCloudConfigs rebuild the same bean after the in-memory
        // caches are gone.
        GsonUtils.toJson(configBean).let {
            DefaultLogger.fi(TAG, "update cloudConfig: $it", true)
            GalleryPreferences.MiCloud.setCloudConfig(it)
        }
    }

    fun resetCloudConfig() {
        "reset cloud config".logw(TAG)

        // Clearing the stored JSON first makes ensureMiCloudConfigBlocked see an empty value and
        // fetch again. Any getter called in the meantime falls back to its default.
        GalleryPreferences.MiCloud.setCloudConfig("")
        mConfigsBeanCache = null
        mMiCloudDialogConfigCache = null
        mMiCloudUpgradeConfigCache = null
        mMiCloudNewFullSpaceDialogCache = null
        mTopBarCloudSpaceNoticeCache = null
        mMiCloudMemberShipDialogCache = null
    }

    class CloudConfigUpdater {
        companion object {
            fun startUpdate(force: Boolean = false) {
                // Global builds never fetch, so they keep whatever is stored or the defaults.
                if (Build.IS_GLOBAL_BUILD) {
                    return
                }
                "call startUpdate".logi(TAG)
                // The fetch runs on the misc pool, so this returns immediately; its results become
                // visible only through the getters after updateConfig runs.
                ThreadManager.getMiscPool().submit() {
                    updateCloudConfigBlocked(force)
                }
            }

            fun updateCloudConfigBlocked(force: Boolean = false) {
                val account = AccountCache.getAccount()
                if (account == null) {
                    "no account return".logw(TAG)
                    return
                }
                // Both the global auto-sync switch and auto-sync for the gallery provider
                // authority must be on; otherwise nothing is requested.
                if (SyncAutoSettingUtil.getXiaomiGlobalSyncAutomatically()
                    && ContentResolver.getSyncAutomatically(account, "com.miui.gallery.cloud.provider")
                ) {
                    "start updateCloudConfigBlock".logi(TAG)
                    val requestForUserHomeInfo = requestForCloudConfig(1, 3, 8, 13, 19)
                    // Only error code 0 carries the data JSON; every other code from
                    // requestForCloudConfig is just logged.
                    if (requestForUserHomeInfo.mError == 0) {
                        try {
                            val newManualBean = GsonUtils.fromJson(
                                requestForUserHomeInfo.mData,
                                ConfigsBean::class.java
                            )
                            "startUpdateASync request data success: ${requestForUserHomeInfo.mData}".logd(TAG)
                            // updateTime is stamped locally at receipt, and
                            // getMiCloudUpgradeConfig measures the 24-hour expiry from this value.
                            newManualBean.updateTime = System.currentTimeMillis()
                            GalleryMiCloudConfig.INSTANCE.updateConfig(newManualBean)
                            "update cloud config success ${newManualBean.updateTime}".logi(TAG)
                        } catch (e: Exception) {
                            "json parse error".logw(TAG)
                        }
                    } else {
                        "startUpdateASync requestForUserHomeInfo data failed: ${requestForUserHomeInfo.mData}".logw(TAG)
                    }
                } else {
                    "sync disable".logw(TAG)
                }
            }

            fun requestForCloudConfig(vararg ids: Int): AsyncResult<String> {
                // The result codes depend on which check fails: -11 when network use is not
                // permitted, -4 without an account, and -3 without a token. Server failures return
                // the parsed error code, -2 means empty data, and 0 comes with the data JSON.
                if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
                    return AsyncResult.create(-11)
                }

                val context = GalleryApp.sGetAndroidContext()
                val xiaomiAccount = AccountHelper.getXiaomiAccount(context)
                if (xiaomiAccount == null) {
                    return AsyncResult.create(-4)
                }
                val authToken = CloudUtils.getExtToken(context, xiaomiAccount)
                if (authToken == null) {
                    return AsyncResult.create(-3)
                }
                val nameValuePairs: ArrayList<NameValuePair> = ArrayList()
                // 场景 id 以逗号拼接
                val idStringBuilder = StringBuilder()
                // The ids are joined with commas, e.g. (1, 3, 8, 13, 19) gives "1,3,8,13,19". An
                // empty vararg sends an empty sceneIds value.
                for (i in ids.indices) {
                    idStringBuilder.append(ids[i])
                    if (i != ids.size - 1) {
                        idStringBuilder.append(",")
                    }
                }
                nameValuePairs.add(
                    BasicNameValuePair(
                        "sceneIds", idStringBuilder.toString()
                    )
                )
                addExtraParam(nameValuePairs)
                val response = CloudUtils.getFromXiaomi(HostManager.Cloud.getCloudConfigRequestUrl(), nameValuePairs, xiaomiAccount, authToken, 0, false)
                "dataJson: ${response?.toString()}".logd(TAG)
                val errorCode = CheckResult.parseErrorCode(response)
                if (errorCode != 0) {
                    "requestForCloudConfig failed, reason is $errorCode".logw(TAG)
                    return AsyncResult.create(errorCode)
                }
                val dataObject = response?.optJSONObject("data")
                // A successful response whose data object is absent or has no keys is reported as
                // -2, not as success.
                if (dataObject != null && dataObject.length() != 0) {
                    return AsyncResult.create(0, dataObject.toString())
                }
                return AsyncResult.create(-2)
            }

            fun addExtraParam(nameValuePairs: ArrayList<NameValuePair>) {
                nameValuePairs.add(BasicNameValuePair("appName", StaticContext.sGetAndroidContext().packageName))
                // The version is sent as a fixed literal rather than read from the installed
                // package.
                nameValuePairs.add(BasicNameValuePair("appVersion", "4.3.1.15-global"))
                nameValuePairs.add(BasicNameValuePair("appScene", "requestForCloudConfig"))
            }
        }
    }
}
