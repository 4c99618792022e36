/*
 * Runs the management screen for one shared album: it builds a preference list from the launch
 * intent's role flags, shows either the album's home binding or a grid of sharers, and gives
 * owners controls for the album name, baby birthday, auto-add photos and sharing to TV. Dialogs
 * confirm cancelling the share, removing one sharer or leaving the album, and then start
 * asynchronous jobs through AlbumShareUIManager whose completion listeners update caches, show
 * toasts and finish the activity. onCreate must set the isOwner, isHome and isBaby flags before
 * initPreferences and onCreateView read them. Every change reported to the caller goes through the
 * one shared resultIntent, using result codes 2000, 2001 or 2002.
 */
package com.miui.gallery.share

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import com.google.common.collect.Lists
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloud.baby.BabyInfo
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.concurrent.Future
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.homebean.HomeInfo
import com.miui.gallery.share.homebean.HomeInfoCache
import com.miui.gallery.share.homebean.UserHomeInfos
import com.miui.gallery.share.homebean.getSharedDeviceNum
import com.miui.gallery.share.homebean.getShareableHomeNum
import com.miui.gallery.share.utils.AlbumHomeInfoUpdater
import com.miui.gallery.share.utils.HomeInfoUtils
import com.miui.gallery.share.utils.ShareAlbumContract.HOME_CHARACTER
import com.miui.gallery.share.utils.ShareAlbumContract.HOME_UPATE_ACTION_TYPE
import com.miui.gallery.share.utils.ShareAlbumContract.TRACK_CONTENT
import com.miui.gallery.ui.BaseAlbumOperationDialogFragment
import com.miui.gallery.ui.ShareAlbumRenameDialogFragment
import com.miui.gallery.ui.TipOffDialogFragment
import com.miui.gallery.util.BabyInfoUtils
import com.miui.gallery.util.ClickUtils
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.SyncUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.widget.GalleryPreferenceCategory
import com.miui.gallery.widget.TimerDialog
import java.lang.ref.WeakReference
import miui.gallery.support.MiuiSdkCompat
import miuix.animation.Folme
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.DatePickerDialog
import miuix.preference.TextPreference
import miuix.springback.view.SpringBackLayout
import miuix.view.EditActionMode

/**
 * Acts as the rename dialog's operation listener, so a rename that completes comes back through
 * onOperationDone.
 */
class ShareAlbumManageFragment : ShareAlbumBaseFragment(), BaseAlbumOperationDialogFragment.OnAlbumOperationListener {
    /**
     * Handles the date chosen in the birthday picker. The picker reports a 0-based month, so one
     * is added before storing: picking March gives month 2, which is stored as 3. The baby info is
     * saved in the background, and reported to the caller, only when the combined birthday string
     * differs from the stored one.
     */
    private val mDateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
        mBirthdayYear = year
        mBirthdayMonth = month + 1
        mBirthdayDay = day
        mBirthday = BabyInfoUtils.combine2Birthday(mBirthdayYear, mBirthdayMonth, day)
        mBabyBirthdayPreference?.text = mBirthday
        // Nothing is stored or saved when there is no baby info, but the year, month and day
        // fields and the preference text are still updated.
        mBabyInfo?.let {babyInfo ->
            if (mBirthday != babyInfo.mBirthday) {
                babyInfo.mBirthday = mBirthday
                // The save job gets the people id, the updated info and the album's local id
                // parsed as a long. The job runs off the main thread.
                ThreadManager.getMiscPool().submit(
                    BabyInfoUtils.Companion.SaveBabyInfoJob(mPeopleId, babyInfo, null, mAlbumlocalId.toLong(), null)
                )
                // The updated info goes under "baby-info" with result 2001, so the caller can
                // refresh without reloading.
                resultIntent.putExtra("baby-info", mBabyInfo)
                activity?.setResult(2001, resultIntent)
            }
        }
    }
    
    /**
     * Fills the three birthday fields from a "year-month-day" string. For example, "2020-3-5"
     * gives 2020, 3 and 5. An empty string, or one that does not split into exactly three parts,
     * leaves the fields as they were. A part that is not an integer makes toInt throw
     * NumberFormatException.
     */
    fun getBirthYearMonthDay(birthdayStr: String) {
        if (TextUtils.isEmpty(birthdayStr)) {
            return
        }
        val birthdayArray = birthdayStr.split("-")
        // A string with a time or extra separators fails this count check, so the date picker
        // later falls back to today's date.
        if (birthdayArray.size != 3) {
            return
        }
        mBirthdayYear = birthdayArray[0].toInt()
        mBirthdayMonth = birthdayArray[1].toInt()
        mBirthdayDay = birthdayArray[2].toInt()
    }

    private var mShareAlbumName: TextPreference? = null
    private var mBabyBirthdayPreference: TextPreference? = null
    private var mAutoAddPhotoPreference: CheckBoxPreference? = null
    private var mTvShow: CheckBoxPreference? = null
    private var mTipOffPreference: TextPreference? = null
    private var mShareUserGridAdapter: ShareUserAdapter? = null
    /**
     * Records whether sharer edit mode is active. It is saved across recreation so that
     * setEditButton can restart the action mode.
     */
    private var mIsInActionMode = false
    /**
     * Holds the pending request to switch TV sharing. A new switch is started only when this is
     * null, done or cancelled.
     */
    private var mFutureShareDevice: Future<*>? = null
    /**
     * These fields hold the birthday with a 1-based month. All three stay 0 until a birthday is
     * parsed or picked, which fails the isValidDate check and makes the picker open on today.
     */
    private var mBirthdayYear = 0
    private var mBirthdayMonth = 0
    private var mBirthdayDay = 0
    private var mBirthday: String? = null
    private var mSharerGridPreference: SharerGridPreference? = null
    private var mShareInfo: GalleryPreferenceCategory? = null
    private var mShareDetail: GalleryPreferenceCategory? = null
	private var mHomeName: TextPreference? = null
	private var mTipOffDialogFragment: TipOffDialogFragment? = null

    private var mEditSharerButton: ImageView? = null
    private var mExitButton: Button? = null
    /**
     * These three role flags are decoded from the launch intent in onCreate, and every other
     * method branches on them.
     */
    private var isBaby = false
    private var isOwner = false
	private var isHome = false
	/**
	 * Holds the caller's role in the album's home, or null when the lookup returns nothing. It is
	 * assigned in onCreate and not read anywhere else in this class.
	 */
	private var mHomeCharacter: HOME_CHARACTER? = null
    /**
     * Keys for the preferences built in code. isPersistent is set to false on each preference, so
     * these keys never store values in SharedPreferences.
     */
    private var PREF_KEY_SHARE_ALBUM_INFO_CATE = "share_info"
    private var PREF_KEY_SHARE_ALBUM_DETAIL_CATE = "share_album_info"
    private var PREF_KEY_SHARER_INFO = "sharer_grid"
	private var PREF_KEY_FAMILY_INFO="share_family"
    private var PREF_KEY_SHARE_ALBUM_NAME = "share_album_name"
    private var PREF_KEY_BABY_INFO = "share_album_baby_info"
    private var PREF_KEY_AUTO_ADD = "share_album_auto_add"
    private var PREF_KEY_SHARE_TO_TV = "open_share_to_tv"
    private var PREF_KEY_TIP_OFF = "tip_off"
    private var mBabyInfo: BabyInfo? = null
    private var mPeopleId: String? = null
    /**
     * Collects every extra reported back to the caller. Each setResult call in this class passes
     * this same instance, so earlier extras such as a renamed album stay in later results.
     */
    private val resultIntent: Intent = Intent()

    private var mAlbumHomeInfos:HomeInfo?=null
    private var mUserHomeInfos:UserHomeInfos?=null
    /**
     * Holds the sharer list last loaded by updateSharers. The tracking methods read its size as
     * the member count.
     */
    private var mAlbumSharerInfos: List<CloudUserCacheEntry>? = null
    override fun getPreferencesResourceId(): Int = R.xml.share_album_manage_preference

    /**
     * Restores the saved state first, then reads the launch intent. Baby info from saved state
     * wins over the intent's "baby_info" JSON, so birthday edits survive recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mIsInActionMode = savedInstanceState.getBoolean(actionModeKey, false)
            // From API 33 the typed getParcelable overload is used. Older releases use the
            // deprecated untyped call.
            mBabyInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(babyInfoKey, BabyInfo::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(babyInfoKey)
            }
            mIsSharedToTv = savedInstanceState.getBoolean(shareToTVKey)
        }
        val babyInfoStr: String? = activity?.intent?.getStringExtra("baby_info")
        mPeopleId = activity?.intent?.getStringExtra("people_id")
        mBabyInfo = mBabyInfo ?: BabyInfo.fromJSON(babyInfoStr)

        // The manage flag is a bit set: 1 means owner, 2 means home album and 4 means baby album.
        // For example, a flag of 5 makes the caller an owner of a baby album that is not a home
        // album.
        activity?.intent?.let {
            val manageFlag = it.getIntExtra("share_album_manage_flag", 0)
            isOwner = (manageFlag and 1) == 1
            isHome = (manageFlag and 2) == 2
            isBaby = (manageFlag and 4) == 4
        }

        // The home character lookup's type value is mapped to the enum. Owner and manager match
        // exactly, any other non-null value becomes member, and a null lookup leaves the result
        // null.
        val homeCharacter= HomeInfoUtils.getAlbumHomeCharacter(context, mServerId)?.let {
            when (it) {
                HOME_CHARACTER.TYPE_HOME_OWNER.type -> HOME_CHARACTER.TYPE_HOME_OWNER
                HOME_CHARACTER.TYPE_HOME_MANAGER.type -> HOME_CHARACTER.TYPE_HOME_MANAGER
                else -> HOME_CHARACTER.TYPE_HOME_MEMBER
            }
        }
        mHomeCharacter = homeCharacter

        // An invalid album id closes the screen before the home listener is registered.
        if (!CloudUtils.isValidAlbumId(mAlbumId)) {
            "activity finished cause invalid albumId".logw(TAG)
            activity?.finish()
            return
        }
        // Only home albums watch the home cache. The matching removal is in onDestroy.
        if(isHome){
            HomeInfoCache.getInstance().addListener(mHomeInfoObserver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sharer grid's width is recalculated whenever the window regains focus, so the column
        // layout follows size changes made while the window was in the background.
        view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                mSharerGridPreference?.updateWidth(context)
            }
        }
    }

    /**
     * Rebuilds the whole preference list. removeAll runs first so that repeated calls do not stack
     * duplicate entries. The first category holds either the home entry or the sharer grid. The
     * second holds the owner-only settings, followed by the report entry shown to everyone.
     */
    override fun initPreferences() {
        preferenceScreen.removeAll()
        if (!CloudUtils.isValidAlbumId(mAlbumId)) {
            "activity finished cause invalid albumId".logw(TAG)
            activity?.finish()
            return
        }
        // The category is added to the screen before its children, because a Preference can only
        // hold children once it is attached to a screen.
        mShareInfo = GalleryPreferenceCategory(context, null).apply { key = PREF_KEY_SHARE_ALBUM_INFO_CATE }
        preferenceScreen.addPreference(mShareInfo!!)

        //家庭相册显示家Pref
        if(isHome){
            mShareInfo?.title=context?.getString(R.string.share_album_home_pref_cate_name)
            // The home entry gets its title, summary and click action from updateHome, which runs
            // right after it is added.
            mHomeName = TextPreference(context).apply {
            key = PREF_KEY_FAMILY_INFO
            isPersistent = false
            isSelectable = true
            icon = context.getDrawable(R.drawable.share_album_family_icon)
            mShareInfo?.addPreference(this)
            }
            updateHome()
        }else{
            // The adapter is created and attached before updateSharers runs, because updateSharers
            // dereferences mShareUserGridAdapter with !!.
            mSharerGridPreference = SharerGridPreference(context).apply{
            key = PREF_KEY_SHARER_INFO
            isPersistent = false
            mShareUserGridAdapter = createShareUserAdapter().apply {
                // Deleting a sharer from the grid asks for confirmation first. A second tap
                // arriving too soon after the first is ignored by the double-click check.
                onItemDeleteClickListener = SharerOnItemDeleteClickListener { uid ->
                    if (!ClickUtils.isDoubleClick()) {
                        showDeleteSharerDialog(context, uid)
                    } else {
                        "click delete sharer too fast, ignore".logi(TAG)
                    }
                }
            }
            adapter = mShareUserGridAdapter
            // The preference takes the fragment's owner flag and the fragment itself.
            setOwner(this@ShareAlbumManageFragment.isOwner)
            setFragment(this@ShareAlbumManageFragment)
            updateSharers()
            mSharerGridPreference = this
            mShareInfo?.addPreference(this)

            }
        }

        mShareDetail = GalleryPreferenceCategory(context, null).apply { key = PREF_KEY_SHARE_ALBUM_DETAIL_CATE }
        preferenceScreen.addPreference(mShareDetail!!)


        //如果是owner，才加的管理相关的按钮
        if (isOwner) {
            // Tapping the album name opens the rename dialog. This fragment is passed as the
            // listener, so the new name comes back through onOperationDone. The inline lambda
            // given as the other listener does nothing.
            mShareAlbumName = TextPreference(context).apply {
                key = PREF_KEY_SHARE_ALBUM_NAME
                isPersistent = false
                isSelectable =true
                title=context.resources.getString(R.string.share_album_pref_album_name)
                text=mAlbumName
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    if(!ClickUtils.isDoubleClick()){
                        ShareAlbumRenameDialogFragment.newInstance(mAlbumlocalId.toLong(),mAlbumName,TAG, BaseAlbumOperationDialogFragment.OnAlbumOperationListener {
                            _: Long, _: String?, _: Bundle? -> }, this@ShareAlbumManageFragment
                        ).showAllowingStateLoss(childFragmentManager, "ShareAlbumRenameDialogFragment")

                        trackClick(TRACK_CONTENT.MANAGE_NAME)
                    }else{
                        "click rename too fast, ignore".logi(TAG)
                    }
                    true
                }
                mShareAlbumName =this
                mShareDetail?.addPreference(this)
            }
            // Baby albums also get the birthday and auto-add entries, and the auto-add entry is
            // only shown to owners.
            if (isBaby) {
                mBabyBirthdayPreference = TextPreference(context).apply {
                    key = PREF_KEY_BABY_INFO
                    isPersistent = false
                    isSelectable =true
                    title=context.resources.getString(R.string.baby_birthday)
                    text=mBabyInfo?.mBirthday
                    // The stored birthday is parsed into the three fields so that the picker opens
                    // on it.
                    mBabyInfo?.mBirthday?.let { getBirthYearMonthDay(it) }
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        if(!ClickUtils.isDoubleClick()){
                            // When the stored fields do not make a valid date, the picker opens on
                            // today. The month is converted back to 0-based for the picker, and
                            // the latest date it allows is now.
                            val values = if (!BabyInfoUtils.isValidDate(mBirthdayYear, mBirthdayMonth, mBirthdayDay)) {
                                BabyInfoUtils.getCurrentYearMonthDay(System.currentTimeMillis())
                            } else intArrayOf(mBirthdayYear, mBirthdayMonth, mBirthdayDay)
                            DatePickerDialog(context, mDateSetListener, values[0], values[1] - 1, values[2]).apply {
                                datePicker.maxDate = System.currentTimeMillis()
                                setLunarMode(false)
                                show()
                            }
                            trackClick(TRACK_CONTENT.MANAGE_BIRTH)
                        }else{
                            "click birth too fast, ignore".logi(TAG)
                        }
                        true
                    }
                    mBabyBirthdayPreference = this
                    mShareDetail?.addPreference(this)
                }
                mAutoAddPhotoPreference = CheckBoxPreference(context).apply {
                    key = PREF_KEY_AUTO_ADD
                    isPersistent = false
                    title=context!!.resources.getString(R.string.share_album_pref_auto_add_photos_title)
                    widgetLayoutResource = R.layout.share_sliding_button
                    isChecked=getAutoUpdataState()
                    // Returning false stops the framework from toggling the checkbox itself.
                    // changeAutoAddPhotoState sets the checked state directly, and a click
                    // rejected by the double-click check leaves it unchanged.
                    onPreferenceChangeListener=Preference.OnPreferenceChangeListener { preference, newValue ->
                        if(!ClickUtils.isDoubleClick()){
                            changeAutoAddPhotoState()
                        }else{
                            "click autoAdd too fast, ignore".logi(TAG)
                        }
                        false
                    }
                    mAutoAddPhotoPreference = this
                    mShareDetail?.addPreference(this)
                }
            }

            // TV sharing is offered only for albums that are not home albums.
            if (!isHome) {
                mTvShow = CheckBoxPreference(context).apply {
                    key = PREF_KEY_SHARE_TO_TV
                    isPersistent = false
                    title=context.resources.getString(R.string.cloud_watch_on_tv)
                    summary=context.resources.getString(R.string.cloud_authorize_to_share_to_device)
                    widgetLayoutResource = R.layout.share_sliding_button
                    isChecked =mIsSharedToTv
                    // Returning false leaves the checkbox as it is until the asynchronous switch
                    // completes. ShareDeviceListenerImpl then sets it from the server's reply.
                    onPreferenceChangeListener=Preference.OnPreferenceChangeListener { _, _ ->
                        if(!ClickUtils.isDoubleClick()){
                            switchShareToTV()
                        }else{
                            "click switchTV too fast, ignore".logi(TAG)
                        }
                        false
                    }
                    mTvShow = this
                    mShareDetail?.addPreference(this)
                }
            }
            // The edit button is hidden for owners here, but only if setEditButton has already
            // supplied it.
            mEditSharerButton?.visibility = View.INVISIBLE
        }
        mTipOffPreference=TextPreference(context).apply {
            key = PREF_KEY_TIP_OFF
            isPersistent = false
            title=context.resources.getString(R.string.share_album_risk_control_tip_off)
            // The report dialog fragment is created once with the role, local id and server id.
            // Later taps show that same instance again.
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                if (mTipOffDialogFragment == null) {
                    val args = Bundle()
                    args.putBoolean(TipOffDialogFragment.argOwnerKey, isOwner)
                    args.putString(TipOffDialogFragment.argLocalIdKey, mAlbumlocalId)
                    args.putString(TipOffDialogFragment.argServerIdKey, mAlbumServerId)
                    mTipOffDialogFragment = TipOffDialogFragment()
                    mTipOffDialogFragment?.arguments = args
                }
                mTipOffDialogFragment?.showAllowingStateLoss(activity?.supportFragmentManager,
                    TAG
                )
                true
            }
            mTipOffPreference =this
            mShareDetail?.addPreference(this)
        }
    }

    /**
     * The exit button's action depends on the role: owners are asked to cancel the whole share,
     * and others are asked to leave the album. A non-owner of a home album gets no visible exit
     * button. Owners keep the label given in the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        mExitButton = view!!.findViewById(R.id.exit_share_button)
        if(mExitButton!=null){
            Folme.useAt(mExitButton).touch().handleTouchOf(mExitButton)
        }
        mExitButton?.setOnClickListener{
            if(!ClickUtils.isDoubleClick()){
                if (!isOwner) {
                    showExitShareDialog(mExitButton!!.context)
                    trackClick(TRACK_CONTENT.MANAGE_QUIT)
                }else{
                    showCancelAlbumShareDialog(mExitButton!!.context)
                    trackClick(TRACK_CONTENT.MANAGE_CANCEL)
                }
            }else{
                "click exit too fast, ignore".logi(TAG)
            }
        }
        if (!isOwner) {
            if (!isHome) {
                mExitButton?.setText(R.string.exit_share)
            } else {
                mExitButton?.visibility = View.INVISIBLE
            }
        }
        return view
    }

    /**
     * Home albums reload their home info on every resume. Other albums re-register the user-cache
     * listeners that onPause removes and reload the sharer list, so changes made while paused show
     * up.
     */
    override fun onResume() {
        super.onResume()
        if(isHome){
            updateHome()
        }else{
            // The cache is chosen by role, so owners listen to the owner cache and sharers to the
            // sharer cache.
            userCache.addListener(mAlbumUserCacheListener)
            UserInfoCache.getInstance().addListener(mUserInfoCacheListener)
            updateSharers()
        }
        trackView()
    }

    override fun onPause() {
        if(!isHome){
            userCache.removeListener(mAlbumUserCacheListener)
            UserInfoCache.getInstance().removeListener(mUserInfoCacheListener)
        }
        // For baby albums the current baby info is submitted for saving on every pause, whether or
        // not it changed.
        if(isBaby){
            ThreadManager.getMiscPool().submit(
                BabyInfoUtils.Companion.SaveBabyInfoJob(mPeopleId, mBabyInfo, null, mAlbumlocalId.toLong(), null)
            )
        }
        super.onPause()
    }

    /**
     * Detaches the adapter from the grid and clears the TV request reference before destruction.
     * For home albums it also removes the listener added in onCreate.
     */
    override fun onDestroy() {
        mSharerGridPreference?.adapter = null
        if (mFutureShareDevice != null) {
            mFutureShareDevice = null
        }
        if (isHome) {
            HomeInfoCache.getInstance().removeListener(mHomeInfoObserver)
        }
        super.onDestroy()
    }

    /**
     * Saves the action-mode flag, the TV-sharing state and the baby info, which onCreate reads
     * back under the same companion keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(actionModeKey, mIsInActionMode)
        outState.putBoolean(shareToTVKey, mIsSharedToTv)
        outState.putParcelable(babyInfoKey, mBabyInfo)
    }

    /**
     * Loads the album's home binding and the user's homes. It does nothing without a context or a
     * non-empty server id. Both lookups run on the calling thread.
     */
    fun updateHomeInfo(){
        context?:return
        if (TextUtils.isEmpty(mServerId)) return
        mAlbumHomeInfos = HomeInfoUtils.getAlbumHomeInfo(context!!, mServerId!!)
        mUserHomeInfos = HomeInfoUtils.getUserHomesInfo(context!!)
    }

    //更新UI界面
    fun updatePrefHomeInfo(){
        // For owners there are three cases. An album bound to a home shows the home name and its
        // shared-device count. If it is unbound but the user's homes loaded, it shows a default
        // name and the count of homes it could be shared to. If neither loaded, it shows only a
        // failure title.
        if (isOwner) {
            if(mAlbumHomeInfos!=null){
                mHomeName?.run {
                    title=mAlbumHomeInfos!!.homeName
                    // The device count is passed twice: once to choose the plural form and once as
                    // the format argument. A null count becomes 0.
                    summary=resources.getQuantityString(
                        R.plurals.share_album_home_pref_share_home_summary,
                        mAlbumHomeInfos?.getSharedDeviceNum() ?: 0,
                        mAlbumHomeInfos?.getSharedDeviceNum() ?: 0)
                    setText(R.string.share_album_home_pref_operation_manage)
                }
            }else if(mUserHomeInfos!=null){
                mHomeName?.run {
                    title = context.getString(R.string.share_album_home_pref_name_default)
                    summary = resources.getQuantityString(
                        R.plurals.share_album_home_pref_unshare_home_summary,
                        mUserHomeInfos?.getShareableHomeNum() ?: 0,
                        mUserHomeInfos?.getShareableHomeNum() ?: 0)
                    setText(R.string.share_album_home_pref_operation_open)
                }
            }else{
                mHomeName?.run {
                    title = context.getString(R.string.share_album_home_pref_name_fail)
                }
            }

            // The family manage screen is started with a copy of this activity's intent, so it
            // receives the same album extras. It uses request code 74, and its result comes back
            // through onActivityResult.
            val intent = Intent(activity?.intent)
            intent.component= ComponentName(context!!,ShareAlbumFamilyManageActivity::class.java)
            mHomeName?.run {
                onPreferenceClickListener=Preference.OnPreferenceClickListener {
                    trackClick(TRACK_CONTENT.MANAGE_HOME_SELECT)
                    (activity as ComponentActivity?)?.
                    startActivityForResult(intent, 74)
                    true
                }
            }
        }else{
            // Non-owners get no click action on the home entry. They see only the bound home or a
            // default name with a non-owner summary.
            if(mAlbumHomeInfos!=null){
                mHomeName?.run {
                    title=mAlbumHomeInfos!!.homeName
                    summary=resources.getQuantityString(
                        R.plurals.share_album_home_pref_share_home_summary,
                        mAlbumHomeInfos?.getSharedDeviceNum() ?: 0,
                        mAlbumHomeInfos?.getSharedDeviceNum() ?: 0)
                }
            }else{
                mHomeName?.run {
                    title = context.getString(R.string.share_album_home_pref_name_default)
                    summary = context.getString(R.string.share_album_home_pref_unshare_nonOwner_summary)
                }
            }
        }
    }
    /**
     * Reloads the album's sharers for the current role and pushes them into the grid adapter. The
     * adapter must already exist, so this runs only after initPreferences has built the grid.
     */
    override fun updateSharers() {
        mAlbumSharerInfos = HomeInfoUtils.getAlbumSharerInfo(isOwner, mAlbumId!!)
        mShareUserGridAdapter!!.setShareUsers(mAlbumSharerInfos)
        if (mAlbumSharerInfos!!.size == 1 && isOwner) {
            // only owner in album, set album was shared
            HomeInfoUtils.setAlbumToBeShared(context!!, mServerId!!, true)
        }
    }

    /**
     * Margins and grid width are re-applied in a posted runnable, after the window change has gone
     * through layout. The second view check covers the fragment losing its view before the
     * runnable runs.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        if (view != null) {
            view!!.post {
                if (view != null) {
                    val listContainer = view!!.findViewById<SpringBackLayout>(android.R.id.list_container)
                    if (listContainer != null) {
                        val layoutParams = listContainer.layoutParams as FrameLayout.LayoutParams
                        layoutParams.marginStart = listContainer.context.resources.getDimensionPixelOffset(R.dimen.share_album_pref_margin_start_and_end)
                        layoutParams.marginEnd = listContainer.context.resources.getDimensionPixelOffset(R.dimen.share_album_pref_margin_start_and_end)
                        listContainer.layoutParams = layoutParams
                    }
                }
                mSharerGridPreference?.updateWidth(context)
            }
        }
    }
    /**
     * Loading runs before the preference update, because updatePrefHomeInfo reads the two fields
     * that updateHomeInfo sets.
     */
    override fun updateHome() {
        updateHomeInfo()
        updatePrefHomeInfo()
    }
    val userCache: CloudUserCache
        get() = if (isOwner) CloudUserCache.getOwnerUserCache() else CloudUserCache.getSharerUserCache()




    fun createShareUserAdapter(): ShareUserAdapter {
        return ShareUserAdapter(activity, arguments, GalleryCloudUtils.getAccountName(), isOwner)
    }

    /**
     * Receives the edit button from the hosting layout and makes it start sharer edit mode. If
     * edit mode was saved before recreation and the adapter is not already in it, a click is
     * posted to reopen the action mode once the view is ready.
     */
    fun setEditButton(editButton: ImageView?) {
        mEditSharerButton = editButton
        mEditSharerButton?.setOnClickListener{
            activity?.startActionMode(ShareManageActionModeCallback())
            mIsInActionMode=true
            trackClick(TRACK_CONTENT.MANAGE_FRIEND_EDIT)
        }
        if(mIsInActionMode){
            if(mShareUserGridAdapter==null||mShareUserGridAdapter!!.isInActionMode!=true){
                mEditSharerButton?.let {
                    mEditSharerButton!!.post { mEditSharerButton!!.callOnClick() }
                }
            }
        }
    }

    /**
     * Returns the baby info's auto-update flag. It is false for albums that are not baby albums or
     * when no baby info exists.
     */
    fun getAutoUpdataState():Boolean{
        return if(isBaby && mBabyInfo!=null){
            mBabyInfo!!.mAutoupdate
        }else {
            false
        }
    }

    /**
     * Inverts the auto-add state based on the checkbox's current state and mirrors it into the
     * baby info. The tracked status is the state before the click, so turning auto-add on records
     * CLOSE. The change is reported with result 2001, and the info itself is saved in onPause.
     */
    fun changeAutoAddPhotoState(){
        if(mAutoAddPhotoPreference!=null && !mAutoAddPhotoPreference!!.isChecked){
            mBabyInfo?.mAutoupdate=true
            mAutoAddPhotoPreference?.isChecked=true
            trackClick(
                TRACK_CONTENT.MANAGE_AUTO_ADD,
                TRACK_CONTENT.CLOSE
            )
        }else{
            mBabyInfo?.mAutoupdate=false
            mAutoAddPhotoPreference?.isChecked = false
            trackClick(
                TRACK_CONTENT.MANAGE_AUTO_ADD,
                TRACK_CONTENT.OPEN
            )
        }
        resultIntent.putExtra("baby-info", mBabyInfo)
        activity?.setResult(2001, resultIntent)
    }

    /**
     * Asks the owner to confirm cancelling the share. A home album unbinds its home asynchronously
     * and finishes when that completes. Any other album kicks all its sharers and finishes at
     * once. In both cases the album is then marked as not shared and dropped from the share cache.
     * An exposure event is tracked as soon as the dialog is shown.
     */
    fun showCancelAlbumShareDialog(context: Context) {
        val params = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.5.1.25179")
        TimerDialog.Builder(context).setTitle(R.string.share_album_cancel_share)
            .setMessage(R.string.share_album_family_cancel_share_dialog_message)
            .setConfirmTime(4000)
            .setPositiveButton(R.string.ok) { dialog, which ->
                if (isHome) {
                    // Without a loaded home binding or home id, no unbind request is sent, but the
                    // local state is still cleared below.
                    if(mAlbumHomeInfos==null || TextUtils.isEmpty(mAlbumHomeInfos!!.homeId)){
                        "cancel family share failed, albumHomeInfo null: ${mAlbumHomeInfos == null}, homeId empty: ${TextUtils.isEmpty(mAlbumHomeInfos?.homeId)}".logw(TAG)
                    }else{
                        cancelFamilyShare(mAlbumServerId, mAlbumHomeInfos!!.homeId!!)
                    }
                    params!!["share_type"] = TRACK_CONTENT.MANAGE_HOME.type
                } else {
                    cancelShare()
                    params!!["share_type"] = TRACK_CONTENT.MANAGE_FRIEND.type
                    "cancel family return".logi(TAG)

                    // For albums that are not home albums the screen closes right away with result
                    // 2000, without waiting for the kick to finish.
                    activity?.run{
                        "share album manage activity finished cause share cancelled".logw(TAG)
                        setResult(2000, resultIntent)
                        finish()
                    }
                }
                params!!["click_content"] = TRACK_CONTENT.CONFIRM.type
                HomeInfoUtils.setAlbumToBeShared(context, mServerId!!, false)
                ShareAlbumCacheManager.getInstance().removeAlbum(mAlbumlocalId)
                TrackController.trackClick(params)
            }.setNegativeButton(R.string.cancel) { dialog, which ->
                params!!["share_type"] =
                    (if (isHome) TRACK_CONTENT.MANAGE_HOME else TRACK_CONTENT.MANAGE_FRIEND).type
                params["click_content"] = TRACK_CONTENT.CANCEL.type
                TrackController.trackClick(params)
            }.build().show()
        val exposeParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.5.1.25178")
        exposeParams!!["share_type"] =
            (if (isHome) TRACK_CONTENT.MANAGE_HOME else TRACK_CONTENT.MANAGE_FRIEND).type
        TrackController.trackExpose(exposeParams)
    }

    /**
     * Confirms removing one sharer. Only the confirm button calls deleteSharer, and both buttons
     * track their click.
     */
    fun showDeleteSharerDialog(context: Context, uid: String) {
        val params = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.4.1.25177")
        AlertDialog.Builder(context).setTitle(R.string.share_album_family_delete_sharer_title)
            .setMessage(R.string.share_album_family_delete_sharer_message)
            .setPositiveButton(R.string.ok) { dialog, which ->
                params!!["click_content"] = TRACK_CONTENT.CONFIRM.type
                TrackController.trackClick(params)
                deleteSharer(uid)
            }.setNegativeButton(R.string.cancel) { dialog, which ->
                params!!["click_content"] = TRACK_CONTENT.CANCEL.type
                TrackController.trackClick(params)
            }.create().show()
        val exposeParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.4.1.25176")
        TrackController.trackExpose(exposeParams)
    }
    /**
     * Submits a background job that unbinds the album from the given home. The completion listener
     * receives the job's result code. On code 0 it marks the album unshared, drops it from the
     * share cache, refreshes home info and requests a home sync. Whatever the result, it then
     * finishes the activity with result 2000.
     */
    fun cancelFamilyShare(mAlbumServerId: String, homeId:String){
        val job=ThreadPool.Job<AsyncResult<String>> {
            HomeShareOperations.bindAlbumHomeInfo(mAlbumServerId,homeId, HOME_UPATE_ACTION_TYPE.TYPE_QUIT_SHARE, emptyList())
        }
        AlbumShareUIManager.submit(AlbumShareUIManager.sDefaultJobManager, null, null, job,
            object : AlbumShareUIManager.OnCompletionListener<Void?, String?> {
                override fun onCompletion(result: Void?,
                                          errorDescription: String?,
                                          resultCode: Int,
                                          isCanceled: Boolean) {
                    if (resultCode == 0) {
                        // The application context is used here because the fragment may already be
                        // detached when the job completes.
                        HomeInfoUtils.setAlbumToBeShared(GalleryApp.sGetAndroidContext(), mServerId!!,false)
                        ShareAlbumCacheManager.getInstance().removeAlbum(mAlbumlocalId)
                        AlbumHomeInfoUpdater.startUpdateAsync()
                        SyncUtil.requestSyncHome(GalleryApp.sGetAndroidContext())
                        "cancel family finished".logw(TAG)
                    } else {
                        "cancel family share failed, error code: $resultCode".logw(TAG)
                    }
                    activity?.run {
                        "share album manage activity finished cause share cancelled".logw(TAG)
                        setResult(2000, resultIntent)
                        finish()
                    }
                }

            }, AlbumShareUIManager.BlockMessage.create(activity, null, getString(R.string.pick_people_cover_processing)))

    }

    /**
     * Kicks every sharer listed for the album. It reports success only when the reply's first list
     * is non-empty and its second list is empty. On success it deletes the album's share cache,
     * marks it unshared, drops it from the share cache and then asks for the now-empty share to be
     * exited.
     */
    fun cancelShare() {
        val listener = AlbumShareUIManager.OnCompletionListener<Void?, Pair<List<String>, List<String>>?> { throwable, pair, resultCode, isCanceled ->
            if (isCanceled) {
                "cancel share cancelled".logw(TAG)
                ToastUtils.makeText(activity, R.string.cancel_hint)
            } else if (resultCode == 0 && pair != null && !pair.first!!.isEmpty() && pair.second!!.isEmpty()) {
                ToastUtils.makeText(activity, R.string.kick_sharer_successfully)
                AlbumShareOperations.deleteCache(mServerId)
                HomeInfoUtils.setAlbumToBeShared(GalleryApp.sGetAndroidContext(), mServerId!!,false)
                ShareAlbumCacheManager.getInstance().removeAlbum(mAlbumlocalId)
                AlbumShareUIManager.exitEmptyAlbumShareAsync(mPath, null, null)
            } else {
                "cancel share failed, error code: $resultCode".logw(TAG)
                ToastUtils.makeText(activity, R.string.kick_sharer_failed)
            }
        }
        val blockMessage = AlbumShareUIManager.BlockMessage.create(activity, null, getString(R.string.kick_sharer), false)
        val albumSharerInfo = HomeInfoUtils.getAlbumSharerInfo(isOwner, mAlbumId)
        val sharers = ArrayList<String>()
        // The user ids come from HomeInfoUtils.getAlbumSharerInfo for the caller's role.
        for (userInfo in albumSharerInfo) {
            sharers.add(userInfo.mUserId)
        }
        AlbumShareUIManager.kickSharersAsync(mAlbumId, sharers, listener, blockMessage)
    }

    /**
     * Kicks a single sharer by uid. It uses the same success check as cancelShare but only shows a
     * toast. The grid is refreshed through the cache listeners registered in onResume.
     */
    fun deleteSharer(uid: String) {
        val listener = AlbumShareUIManager.OnCompletionListener<Void?, Pair<List<String>, List<String>>?> { throwable, pair, resultCode, isCanceled ->
            if (isCanceled) {
                "delete sharer cancelled".logw(TAG)
                ToastUtils.makeText(activity, R.string.cancel_hint)
            } else if (resultCode == 0 && pair != null && !pair.first!!.isEmpty() && pair.second!!.isEmpty()) {
                ToastUtils.makeText(activity, R.string.kick_sharer_successfully)
            } else {
                "delete sharer failed, error code: $resultCode".logw(TAG)
                ToastUtils.makeText(activity, R.string.kick_sharer_failed)
            }
        }
        val blockMessage = AlbumShareUIManager.BlockMessage.create(activity, null, getString(R.string.kick_sharer), false)
        val sharers = Lists.newArrayList<String>()
        sharers.add(uid)
        AlbumShareUIManager.kickSharersAsync(mAlbumId, sharers, listener, blockMessage)
    }

    /**
     * Confirms leaving the album. On success the callback drops the album from the share cache and
     * finishes the activity with result 2000.
     */
    fun showExitShareDialog(context: Context) {
        val params = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.9.1.25185")
        AlertDialog.Builder(context).setTitle(R.string.share_album_exit_confirm_title)
            .setMessage(R.string.share_album_exit_confirm).setPositiveButton(R.string.exit) { dialog, which ->
                params!!["click_content"] = TRACK_CONTENT.CONFIRM.type
                TrackController.trackClick(params)

                exitShare(Runnable {
                    ShareAlbumCacheManager.getInstance().removeAlbum(mAlbumlocalId)
                    activity?.run {
                        "share album manage activity finished cause quit share".logw(TAG)
                        setResult(2000, resultIntent)
                        finish()
                    }
                })
            }.setNegativeButton(R.string.cancel) { dialog, which ->
                params!!["click_content"] = TRACK_CONTENT.CANCEL.type
                TrackController.trackClick(params)
            }.show()
        val exposeParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.9.1.25184")
        TrackController.trackExpose(exposeParams)
    }

    /**
     * For baby albums, the home-screen shortcut is removed before leaving. The shortcut is looked
     * up by the album's people id, or by its uniform album id when the people id is empty. The
     * shortcut preference is removed too. The exit request then runs asynchronously, and
     * onExitSuccess runs only for result code 0.
     */
    fun exitShare(onExitSuccess: Runnable) {
        if (isBaby) {
            val shareAlbum = CloudUtils.getDBShareAlbumByLocalId(mAlbumlocalId)
            if (shareAlbum != null) {
                val albumId = shareAlbum.id
                val uniformAlbumId = ShareAlbumHelper.getUniformAlbumId(albumId.toLong())
                val peopleId = shareAlbum.peopleId
                IntentUtil.removeShortCutForBabyAlbumByName(context,
                    if (TextUtils.isEmpty(peopleId)) uniformAlbumId.toString() else peopleId)
                GalleryPreferences.Baby.removeBabyAlbumShortcut(uniformAlbumId.toString())
            } else {
                "empty album".logw(TAG)
            }
        }
        val listener = AlbumShareUIManager.OnCompletionListener<Path?, Void?> { path, result, resultCode, isCanceled ->
            if (isCanceled) {
                "quit share album cancelled".logw(TAG)
                ToastUtils.makeText(activity, R.string.cancel_hint)
            } else if (resultCode == 0) {
                // The toast text is built only while the activity is still attached, and the album
                // name is wrapped in the quotation format string.
                ToastUtils.makeText(activity, getActivity()?.let {
                    it.getString(R.string.exit_share_successfully,
                        activity?.getString(R.string.quotation, mAlbumName))
                })
                onExitSuccess.run()
            } else {
                "quit share album failed cause: $resultCode".logw(TAG)
                ToastUtils.makeText(activity, getActivity()?.let {
                    it.getString(R.string.exit_share_failed, activity?.getString(R.string.quotation, mAlbumName))
                })
            }
        }
        val blockMessage = AlbumShareUIManager.BlockMessage.create(activity, null, getActivity()?.getString(R.string.exit_share_in_process, mAlbumName), false)
        AlbumShareUIManager.exitAlbumShareAsync(mPath, listener, blockMessage)
    }

    /**
     * Starts a request to turn TV sharing on or off, based on the current mIsSharedToTv. The
     * preference stays disabled until the listener responds. If a request is still in flight, the
     * user is told to try again later and the click is tracked with the current status.
     */
    fun switchShareToTV() {
        if (mFutureShareDevice == null || mFutureShareDevice!!.isDone || mFutureShareDevice!!.isCancelled) {
            if (!mIsSharedToTv) {
                mTvShow?.setSummary(R.string.cloud_authorizing_to_device)
            } else {
                mTvShow?.setSummary(R.string.cloud_cancel_authorizing_to_device)
            }
            mTvShow?.isEnabled = false
            // The listener holds the fragment and activity only through weak references, so a late
            // reply does not keep them reachable.
            mFutureShareDevice = AlbumShareUIManager.requestSwitchShareDevice(mAlbumId, "TV", !mIsSharedToTv,
                ShareDeviceListenerImpl(WeakReference(this),
                    WeakReference(activity)))
        } else {
            "switch to TV failed".logw(TAG)
            ToastUtils.makeText(context, R.string.try_again_later)
            trackClick(TRACK_CONTENT.MANAGE_FRIEND_TVSHOW,
                if (mIsSharedToTv) TRACK_CONTENT.OPEN else TRACK_CONTENT.CLOSE)
        }
    }

    /**
     * Result 2000 from a child screen is passed through and this screen is closed too. Result 2002
     * is forwarded without closing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 2000) {
            activity?.run {
                setResult(2000, resultIntent)
                finish()
            }
        } else if (resultCode == 2002) {
            activity?.setResult(2002)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Applies the TV-sharing reply. The preference is re-enabled whenever the fragment is still
     * reachable, even for a cancelled request. With result code 0, mIsSharedToTv becomes whether
     * "TV" is among the returned device names. Result code -6 shows a no-network toast. Any other
     * failure shows a dialog and keeps the old state. The checkbox and summary are then reset from
     * mIsSharedToTv.
     */
    class ShareDeviceListenerImpl(private val shareAlbumManageFragmentRef:
                                          WeakReference<ShareAlbumManageFragment?>, private val contextRef: WeakReference<Context?>) : AlbumShareUIManager.OnCompletionListener<Void?, List<String>?> {
        override fun onCompletion(result: Void?, deviceNames: List<String>?, resultCode: Int, isCanceled: Boolean) {
            val fragment = shareAlbumManageFragmentRef.get() ?: return
            fragment.mTvShow?.isEnabled=true
            if (isCanceled) {
                return
            }
            // A missing context stops processing before the checkbox is synced. In that case the
            // switch stays enabled but may show the in-progress summary.
            val context = contextRef.get() ?: return
            if (resultCode == 0 && deviceNames != null) {
                if (deviceNames.contains("TV")) {
                    fragment.mIsSharedToTv = true
                    ToastUtils.makeText(context, R.string.already_authorize_to_device)
                    // The tracked status is the one before the switch, so a successful enable
                    // records CLOSE.
                    fragment.trackClick(TRACK_CONTENT.MANAGE_FRIEND_TVSHOW, TRACK_CONTENT.CLOSE)
                } else {
                    fragment.mIsSharedToTv = false
                    ToastUtils.makeText(context, R.string.already_cancel_authorize_to_device)
                    fragment.trackClick(TRACK_CONTENT.MANAGE_FRIEND_TVSHOW, TRACK_CONTENT.OPEN)
                }
            } else {
                if (resultCode == -6) {
                    ToastUtils.makeText(context, R.string.no_network_connect)
                } else {
                    "switch share to tv resultCode is $resultCode".logw(TAG)

                    if (contextRef.get() != null) {
                        AlertDialog.Builder(context).setMessage(
                            if (fragment.mIsSharedToTv) R.string.cancel_authorize_watch_on_tv_failed
                            else R.string.authorize_watch_on_tv_failed
                        ).setPositiveButton(R.string.alert_secret_album_enter) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                            .create().show()
                    }
                }

                fragment.trackClick(TRACK_CONTENT.MANAGE_FRIEND_TVSHOW, if (fragment.mIsSharedToTv) TRACK_CONTENT.OPEN else TRACK_CONTENT.CLOSE)
            }
            fragment.mTvShow?.isChecked = fragment.mIsSharedToTv
            fragment.mTvShow?.setSummary(R.string.cloud_authorize_to_share_to_device)
        }

    }

    /**
     * Drives the sharer edit action mode. While it is active, the grid shows delete controls, the
     * detail category is disabled and the edit and exit buttons are unavailable. Both title-bar
     * buttons only end the mode, and onDestroyActionMode restores everything.
     */
    inner class ShareManageActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            if (mode == null) {
                return false
            }
            mode.setTitle(R.string.share_album_action_mode_title)
            // The two edit-mode buttons get types 3 and 2 from the platform compatibility helper.
            MiuiSdkCompat.setEditActionModeButton(GalleryApp.sGetAndroidContext(), mode as EditActionMode,
                android.R.id.button1, 3)
            MiuiSdkCompat.setEditActionModeButton(GalleryApp.sGetAndroidContext(), mode, android.R.id.button2,
                2)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            mShareUserGridAdapter?.isInActionMode =true
            mShareDetail?.isEnabled=false
            mEditSharerButton?.visibility = View.INVISIBLE
            mExitButton?.isEnabled=false
            // Returning false tells the framework the menu was not changed. This method is used
            // only to switch the screen into edit state.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                android.R.id.button1, android.R.id.button2 -> mode?.finish()
                else -> "ERROR".logw(TAG)
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            mShareUserGridAdapter?.isInActionMode=false
            mShareDetail?.isEnabled=true
            mEditSharerButton?.visibility = View.VISIBLE
            mExitButton?.isEnabled=true
            // Clearing the flag means onSaveInstanceState no longer asks for the mode to be
            // restored.
            mIsInActionMode = false
        }

        private val TAG = "ShareManageActionModeCallback"
    }

    /**
     * Tracks the page view. For albums that are not home albums it adds the member count and the
     * role, and a sharer list that has not loaded counts as 0 members. Home albums use a separate
     * event with no extra fields.
     */
    private fun trackView() {
        if (!isHome) {
            val params = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.1.1.25150")
            params!!["members"] = mAlbumSharerInfos?.size ?: 0
            if (isOwner) {
                params["role"] = TRACK_CONTENT.CREATOR.type
            } else {
                params["role"] = TRACK_CONTENT.MEMBER.type
            }
            TrackController.trackView(params)
        } else {
            val params = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.2.1.25152")
            TrackController.trackView(params)
        }
    }

    /**
     * Tracks a click with the given content. For albums that are not home albums it adds the
     * member count, which defaults to 1 when not yet loaded, and the role. The status before the
     * click is added only when one is given.
     */
    fun trackClick(trackContent: TRACK_CONTENT, beforeClick: TRACK_CONTENT? = null) {
        val params = if (!isHome) {
            val clickParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.1.1.25151")
            clickParams!!.put("members", mAlbumSharerInfos?.size ?: 1)
            if (isOwner) {
                clickParams!!.put("role", TRACK_CONTENT.CREATOR.type)
            } else {
                clickParams!!.put("role", TRACK_CONTENT.MEMBER.type)
            }
            clickParams
        } else {
            val clickParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.94.2.1.25153")
            clickParams
        }
        params!!.put("click_content", trackContent.type)
        if (beforeClick != null) {
            params["before_click_status"] = beforeClick.type
        }
        TrackController.trackClick(params)
    }

    /**
     * Applies a completed rename. It does nothing for a non-positive local id or when the fragment
     * is no longer added. The new name is written to the preference, to the result intent with
     * result 2001, and to the activity's own intent under "album_name", so later reads of that
     * intent see it.
     */
    override fun onOperationDone(albumLocalId: Long, albumName: String?, result: Bundle?) {
        if ((albumLocalId > 0) && isAdded) {
            mAlbumName = albumName
            mShareAlbumName?.text = mAlbumName
            resultIntent.putExtra("share_album_name", mAlbumName)
            activity?.run {
                intent?.putExtra("album_name", mAlbumName)
            }
            activity?.setResult(2001, resultIntent)
        }
    }

    /**
     * Keys for the saved-state bundle, plus the log tag used throughout the fragment.
     */
    companion object {
        @JvmField
        val actionModeKey = "ShareAlbumManageFragment_IsInActionMode"
        @JvmField
        val shareToTVKey = "ShareAlbumManageFragment_ShareToTV"
        @JvmField
        val babyInfoKey = "ShareAlbumManageFragment_BabyInfo"
        @JvmField
        val TAG = "ShareAlbumManageFragment"
    }
}
