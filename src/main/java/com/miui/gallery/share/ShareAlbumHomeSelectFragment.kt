/*
 * Lets the user pick one of the homes they own, bind the current album to it, and choose
 * per-device actions before confirming. Homes are always filtered through canSelectHome. Because
 * of that, the menu entries from getHomeNameList and the index used by getRealSelectedHomeInfo
 * refer to the same owner-only list. onCreate restores or derives the selected index and builds
 * the drop-down menu. initPreferences and switchHome rebuild the device preferences and the title
 * and summary from mSelectHomeInfo. The confirm button runs doSwitch, which picks an action type
 * and submits the bind request on a background pool.
 */
package com.miui.gallery.share

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBar

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.model.dto.Album
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.homebean.HomeInfo
import com.miui.gallery.share.homebean.UserHomeInfos
import com.miui.gallery.share.homebean.getHomeRoomNum
import com.miui.gallery.share.homebean.getShowFirstShareHomeIndex
import com.miui.gallery.share.homebean.getShowHomeIndexByHomeId
import com.miui.gallery.share.homebean.getShowShareHomeIndex
import com.miui.gallery.share.homebean.isShareToAlbum
import com.miui.gallery.share.homebean.isSharing
import com.miui.gallery.share.utils.AlbumHomeInfoUpdater
import com.miui.gallery.share.utils.HomeInfoUtils
import com.miui.gallery.share.utils.ShareAlbumContract
import com.miui.gallery.share.utils.ShareAlbumContract.HOME_CHARACTER
import com.miui.gallery.share.utils.ShareAlbumContract.HOME_UPATE_ACTION_TYPE
import com.miui.gallery.share.utils.ShareAlbumContract.TRACK_CONTENT
import com.miui.gallery.util.SyncUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw

import miuix.appcompat.app.AppCompatActivity
import miuix.popupwidget.widget.DropDownSingleChoiceMenu

/**
 * Screen holding the home selector preference plus one ShareDevicePreference per device of the
 * selected home.
 */
class ShareAlbumHomeSelectFragment : ShareAlbumBaseFragment() {

    /**
     * Created in onCreate, handed to the selector preference in initPreferences, and dismissed in
     * onStop.
     */
    private var mHomeSelectMenu: DropDownSingleChoiceMenu? = null
    private var mUserHomeInfos: UserHomeInfos? = null
    private var mHomeSelectPreference: ShareAlbumSwitchHomePreference? = null
    /**
     * Home id restored from saved state; it is only read in onCreate to recover the user's pending
     * choice.
     */
    private var mSavedHomeId: String? = null
    /**
     * Home at mSelectedHomeIndex in the owner-only list; it drives the device preferences, the
     * title and the summary.
     */
    private var mSelectHomeInfo: HomeInfo? = null
    private val PREF_KEY_HOME_SELECT: String = "share_album_select_home"
    private val HOME_ID_KEY: String = "HOME_ID_KEY"

    /**
     * Index into the owner-only home list, not into homeInfoList; -1 means no home is selected.
     */
    private var mSelectedHomeIndex: Int = -1
    /**
     * Index of the home the album was already shared to when the screen opened, or -1; doSwitch
     * compares it with mSelectedHomeIndex.
     */
    private var mOriginSharedHomeIndex: Int = -1

    /**
     * Stays null until doSwitch assigns it; while it is null no bind request is sent.
     */
    private var mHomeActionType: ShareAlbumContract.HOME_UPATE_ACTION_TYPE? = null
    // 要改变功能的设备列表
    private var mDeviceActionMap: MutableMap<String, ShareAlbumContract.DEVICE_ACTION_TYPE> = mutableMapOf()
    /**
     * Device preferences currently on the screen, kept so they can be removed before another
     * home's devices are added.
     */
    private var mDevicePreferenceList: MutableList<ShareDevicePreference> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!CloudUtils.isValidAlbumId(mAlbumId)) {
            activity?.finish()
        }
        mSavedHomeId = savedInstanceState?.getString(HOME_ID_KEY)
        // The !! throws if the fragment is not attached to a context.
        mUserHomeInfos = HomeInfoUtils.getUserHomesInfo(context!!)

        val showHomeIndex = mUserHomeInfos?.getShowHomeIndexByHomeId(mSavedHomeId)
        // A saved home id wins over the stored sharing state, so after recreation the user's
        // unconfirmed pick survives; otherwise the first home showing this album is used, else -1.
        mSelectedHomeIndex = showHomeIndex ?: (mUserHomeInfos?.getShowFirstShareHomeIndex(mAlbumId) ?: -1)
        mOriginSharedHomeIndex = mUserHomeInfos?.getShowShareHomeIndex(mAlbumId) ?: -1
        mSelectHomeInfo = getRealSelectedHomeInfo(mSelectedHomeIndex)

        mHomeSelectMenu = DropDownSingleChoiceMenu(activity).apply {
            setOnMenuListener(object : DropDownSingleChoiceMenu.OnMenuListener {
                override fun onShow() {

                }

                override fun onDismiss() {

                }

                // The position matches the filtered index because the menu items come from
                // getHomeNameList, which applies the same canSelectHome filter.
                override fun onItemSelected(menu: DropDownSingleChoiceMenu, position: Int) {
                    switchHome(position)
                }

            })
            setSelectedItem(mSelectedHomeIndex)
        }
    }

    override fun onStart() {
        super.onStart()
        initActionBar()
    }

    override fun onResume() {
        super.onResume()
        TrackController.trackView(ShareAlbumHelper.getShareAlbumGlobalParams("403.93.0.1.25146"))
    }

    override fun initPreferences() {
        // The menu created in onCreate is attached here, so onCreate must have run first.
        mHomeSelectPreference = findPreference<ShareAlbumSwitchHomePreference>(PREF_KEY_HOME_SELECT)?.apply {
            mMenu = mHomeSelectMenu
            setHomeList(getHomeNameList())
        }

        // Device preferences are built before the title and summary are refreshed; both read
        // mSelectHomeInfo.
        genHomeDevicePrefs()

        refreshShowHomeInfo()
    }

    override fun onSaveInstanceState(outstate: Bundle) {
        super.onSaveInstanceState(outstate)
        // Nothing is stored when no home is selected, and restore then falls back to the sharing
        // state.
        mSelectHomeInfo?.let {
            outstate.putString(HOME_ID_KEY, it.homeId)
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the drop-down so it does not stay open once the fragment stops.
        mHomeSelectMenu?.dismiss()
    }

    /**
     * Does nothing when the action is TYPE_CANCEL; otherwise it sets mHomeActionType from the
     * cases below and sends at most one bind request.
     */
    fun doSwitch() {
        /**
         1. 原未分享到任何家庭，currentSelectedHomeIndex有效：home +（所选家庭已在分享时为切换）
         2. 原已分享到某一家庭，仍选中该家庭，设备信息有更新：home~
         3. 原已分享到某一家庭，选中了其他家庭：切换
         4. 其余情况：不操作
         */
        if (mHomeActionType != HOME_UPATE_ACTION_TYPE.TYPE_CANCEL) {
            when {
                (mOriginSharedHomeIndex == -1 && mSelectedHomeIndex != -1) -> {
                    // 1: home +
                    if (ShareAlbumHelper.isTooManyShareAlbums()) {
                        "cannot bind home since too many share albums local".logi(TAG)
                        // Returning here skips the request, but the confirm click handler still
                        // sets RESULT_OK and finishes.
                        ToastUtils.makeText(context, R.string.share_album_risk_control_too_many_albums)
                        return
                    }
                    // If the chosen home already shares some album, binding replaces that album
                    // (switch) instead of adding a new share.
                    mHomeActionType = if (mSelectHomeInfo?.let { it.isSharing() } == true) {
                        HOME_UPATE_ACTION_TYPE.TYPE_SWITCH_ALBUM
                    } else {
                        HOME_UPATE_ACTION_TYPE.TYPE_SHARE_ALBUM
                    }
                }
                (mOriginSharedHomeIndex != -1 && mSelectedHomeIndex == mOriginSharedHomeIndex && mDeviceActionMap.isNotEmpty()) -> {
                    // 2: home~
                    mHomeActionType = HOME_UPATE_ACTION_TYPE.TYPE_UPDATE_DEVICE_INFO
                }
                (mOriginSharedHomeIndex != -1 && mSelectedHomeIndex != mOriginSharedHomeIndex) -> {
                    mHomeActionType = HOME_UPATE_ACTION_TYPE.TYPE_SWITCH_ALBUM
                }
            }

            // Flattens the device map shared with the device preferences into DeviceAction entries
            // carrying each action's type code.
            var parcelDeviceActionList: MutableList<HomeShareOperations.DeviceAction> = mutableListOf()
            mDeviceActionMap.forEach { (deviceId, actionType) ->
                parcelDeviceActionList.add(HomeShareOperations.DeviceAction(deviceId, actionType.type))
            }


            val selectedHomeId = getSelectedHomeId()
            val actionType = mHomeActionType
            // Example: origin -1 and selected -1 match no case, so the action is null and the
            // request is skipped; an empty home id also skips it.
            if (mSelectedHomeIndex >= 0 && !selectedHomeId.isNullOrEmpty() && actionType != null) {
                updateHomeInfo(mAlbumServerId, selectedHomeId, actionType, parcelDeviceActionList)
            }
        }

    }

    /**
     * Device actions are cleared because they belong to the previous home's devices; the
     * preferences and the title are then rebuilt for the new home.
     */
    fun switchHome(position: Int) {
        mSelectedHomeIndex = position
        mSelectHomeInfo = getRealSelectedHomeInfo(position)
        mDeviceActionMap.clear()
        genHomeDevicePrefs()
        refreshShowHomeInfo()
    }

    // 获取真实选择的家庭信息
    fun getRealSelectedHomeInfo(position: Int): HomeInfo? {
        val realHomeInfos: MutableList<HomeInfo> = mutableListOf()
        mUserHomeInfos?.homeInfoList?.apply {
            for (hi in this) {
                if (!canSelectHome(hi)) {
                    // ignore 家庭成员的家庭
                    "ignore this home since self is member".logi(TAG)
                    continue
                }
                realHomeInfos.add(hi)
            }
            if (position >= 0 && position < realHomeInfos.size) {
                return realHomeInfos.get(position)
            } else {
                "invalid home index: $position".logi(TAG)
                return null
            }
        }
        return null
    }

    /**
     * Null when the home list is missing or mSelectedHomeIndex is out of range for the owner-only
     * list.
     */
    fun getSelectedHomeId(): String? {
        mUserHomeInfos?.let {
            getRealSelectedHomeInfo(mSelectedHomeIndex)?.let {
                return it.homeId
            }
        }
        return null
    }

    fun genHomeDevicePrefs() {
        // The existing device preferences are cleared before checking whether the selected home
        // has a device list.
        // 清空
        mDevicePreferenceList.forEach { preferenceScreen.removePreference(it) }
        mDevicePreferenceList.clear()

        // With no device list the screen is left without device preferences.
        mSelectHomeInfo?.devices ?: run {
            // 不生成
            "empty device list".logi(TAG)
            return
        }

        for (device in mSelectHomeInfo?.devices!!) {
            // Each preference receives the same mDeviceActionMap instance, so choices made on a
            // device are read later by doSwitch.
            val devicePref = ShareDevicePreference(context!!, null, 0, device, mDeviceActionMap)
            preferenceScreen?.addPreference(devicePref)
            mDevicePreferenceList.add(devicePref)
        }
    }

    fun refreshShowHomeInfo() {
        mHomeSelectPreference?.apply {
            // An empty or null home name falls back to the owner-based default name.
            title = if (TextUtils.isEmpty(mSelectHomeInfo?.homeName)) {
                getHomeNameByDefault(mSelectHomeInfo?.homeOwnerId)
            } else {
                mSelectHomeInfo?.homeName
            }
            summary = getHomeSummary()
        }
    }

    /**
     * Example: a home shared to this album with 2 rooms and 3 devices gives the rooms plural, then
     * " | ", then the screens plural; a home sharing another album gives the has-home text
     * instead.
     */
    fun getHomeSummary(): String {
        // A missing home counts as 0 rooms and 0 devices, which leads to the no-device summary.
        val homeRoomNum = mSelectHomeInfo?.let { it.getHomeRoomNum() } ?: 0
        val deviceNum = mSelectHomeInfo?.devices?.size ?: 0

        if (mSelectHomeInfo?.let { it.isShareToAlbum(mServerId) } == true) {
            if (deviceNum == 0) {
                return resources.getString(R.string.share_album_home_pref_no_device_summary)
            } else {
                var roomDeviceSummary = resources.getQuantityString(R.plurals.share_album_home_pref_rooms, homeRoomNum, homeRoomNum)
                roomDeviceSummary += " | " + resources.getQuantityString(R.plurals.share_album_home_pref_screens, deviceNum, deviceNum)
                return roomDeviceSummary
            }
        } else if (mSelectHomeInfo?.let { it.isSharing() } == true) {
            return resources.getString(R.string.share_album_home_pref_has_home_summary)
        } else {
            if (deviceNum == 0) {
                return resources.getString(R.string.share_album_home_pref_no_device_summary)
            } else {
                var roomDeviceSummary = resources.getQuantityString(R.plurals.share_album_home_pref_rooms, homeRoomNum, homeRoomNum)
                roomDeviceSummary += " | " + resources.getQuantityString(R.plurals.share_album_home_pref_screens, deviceNum, deviceNum)
                return roomDeviceSummary
            }
        }
    }

    /**
     * Uses the same filter as getRealSelectedHomeInfo so menu positions line up with selection
     * indexes.
     */
    fun getHomeNameList(): MutableList<String> {
        val list: MutableList<String> = mutableListOf()
        mUserHomeInfos?.homeInfoList?.apply {
            for (hi in this) {
                if (!canSelectHome(hi)) {
                    // ignore 家庭成员的家庭
                    "ignore this home since self is member".logi(TAG)
                    continue
                }
                if (TextUtils.isEmpty(hi.homeName)) {
                    list.add(getHomeNameByDefault(hi.homeOwnerId))
                } else {
                    list.add(hi.homeName!!)
                }
            }
        }

        return list
    }

    /**
     * Only homes whose character is the owner type are offered; homes where the user is a member
     * are left out.
     */
    fun canSelectHome(homeInfo: HomeInfo?): Boolean {
        return homeInfo?.character == HOME_CHARACTER.TYPE_HOME_OWNER.type
    }

    fun getHomeNameByDefault(ownerId: String?): String {
        // The plain let runs even when the nickname is null; a null or empty nickname falls back
        // to the raw ownerId inside the user_family format.
        return UserInfoCache.getInstance().getValue(ownerId)?.miliaoNick.let {
            String.format(
                getResources().getString(R.string.user_family), if (it.isNullOrEmpty()) ownerId else it
            )
        }
    }

    private fun initActionBar() {
        // The cast throws if the hosting activity is not a miuix AppCompatActivity.
        val appCompatActivity = activity as AppCompatActivity
        val supportActionBar = appCompatActivity.appCompatActionBar
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.miuix_appcompat_edit_mode_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        val customView = supportActionBar?.customView

        val customTitlePanelTitle = customView?.findViewById<TextView>(android.R.id.title)
        customTitlePanelTitle?.setText(R.string.share_album_home_choose_family)

        val customTitlePanelCancel = customView?.findViewById<TextView>(android.R.id.button1)
        val customTitlePanelComplete = customView?.findViewById<TextView>(android.R.id.button2)
        // The texts are cleared and the backgrounds set so both buttons show only their cancel and
        // confirm drawables.
        customTitlePanelCancel?.text = null
        customTitlePanelComplete?.text = null

        customTitlePanelCancel?.setBackgroundResource(R.drawable.miuix_appcompat_action_mode_title_button_cancel)
        customTitlePanelComplete?.setBackgroundResource(R.drawable.miuix_appcompat_action_mode_title_button_confirm)

        // 取消返回前一页，并清空已设置的设备状态
        customTitlePanelCancel?.setOnClickListener {
            // Clearing the map drops pending device changes before the screen closes.
            mDeviceActionMap.clear()
            trackClick(ShareAlbumContract.TRACK_CONTENT.CANCEL)
            activity?.finish()
        }

        // 完成返回前一页，并根据设备状态设置家庭
        customTitlePanelComplete?.setOnClickListener {
            // doSwitch only submits work; the request result arrives after finish, which is why
            // the callback uses the application context.
            doSwitch()
            activity?.setResult(Activity.RESULT_OK)
            trackClick(ShareAlbumContract.TRACK_CONTENT.CONFIRM)
            activity?.finish()
        }

    }

    fun updateHomeInfo(albumServerId: String, homeId: String,
                       actionType: ShareAlbumContract.HOME_UPATE_ACTION_TYPE, list: List<HomeShareOperations.DeviceAction>) {
        // The first lambda runs the bind on the misc pool; the second receives its future and
        // handles the outcome.
        ThreadManager.getMiscPool().submit({ _ ->
            HomeShareOperations.bindAlbumHomeInfo(albumServerId, homeId, actionType, list)
        }, { future ->
            val asyncResult = future?.get() as AsyncResult? ?: return@submit
            // Non-zero mError is a failure shown as a toast; zero triggers a home info refresh and
            // a home sync.
            if (asyncResult.mError != 0) {
                when (asyncResult.mError) {
                    // 服务端相册数量过多
                    50087 -> {
                        "cannot bind home info since too many albums server".logi(TAG)
                        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.share_album_risk_control_too_many_albums)
                    }
                    // 服务端判定名称不合法
                    50088 -> {
                        "cannot bind home info since invalid name server".logi(TAG)
                        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.share_album_risk_control_invalid_name)
                    }
                    else -> {
                        "unhandled error: ${asyncResult.mError}".logw(TAG)
                        UIHelper.toastError(asyncResult.mError)
                    }
                }
            } else {
                AlbumHomeInfoUpdater.startUpdateAsync()
                SyncUtil.requestSyncHome(GalleryApp.sGetAndroidContext())
            }
        })
    }

    private fun trackClick(track_content: TRACK_CONTENT) {
        // The !! throws if the global params come back null.
        val params = ShareAlbumHelper.getShareAlbumGlobalParams("403.93.0.1.25147")!!
        params["click_content"] = track_content.type
        params["album_id"] = mAlbumServerId
        // The album type is derived from the local album id.
        params["album_type"] =
            if (Album.isShareAlbum(mAlbumlocalId.toLong())) TRACK_CONTENT.ALBUM_TYPE_SHARE.type else TRACK_CONTENT.ALBUM_TYPE_NORMAL.type
        TrackController.trackClick(params)
    }

    companion object {
        val TAG = "ShareAlbumHomeSelectFragment"
    }

    override fun onContentInsetChanged(contentInset: Rect) {
        super.onContentInsetChanged(contentInset)
        // Only on API 35 and above is the inset applied as padding on the content view; older
        // versions keep just the base handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            activity?.findViewById<View>(android.R.id.content)?.setPadding(
                contentInset.left,
                contentInset.top,
                contentInset.right,
                contentInset.bottom
            )
        }
    }

    override fun getPreferencesResourceId(): Int {
        // This XML must contain the preference with key PREF_KEY_HOME_SELECT, or the selector
        // stays null.
        return R.xml.share_album_home_select_preference
    }
}
