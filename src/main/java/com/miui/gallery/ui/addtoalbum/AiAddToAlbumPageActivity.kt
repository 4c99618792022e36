/*
 * Shows an album picker in a bottom sheet and sends the chosen album back as JSON through an
 * AIAction built from the launching intent. onCreate builds the page view and Epoxy adapter and
 * wires click handling, then asks the presenter to load data. The presenter hands results back
 * through dispatchAlbums and bindHeaderInfo, and the sheet opens only once a non-empty list
 * arrives. Item clicks pass a 500 ms throttle and then branch by id into album creation, a
 * result-returning finish, or album selection. Selections found by adapter position go through
 * InternalListenerWrapper, which notifies the AIAction and finishes; closing the sheet in any way
 * also finishes the activity.
 */
package com.miui.gallery.ui.addtoalbum

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miui.epoxy.EpoxyAdapter
import com.miui.epoxy.EpoxyModel
import com.miui.epoxy.eventhook.EventHook
import com.miui.gallery.R
import com.miui.gallery.adapter.GallerySimpleEpoxyAdapter
import com.miui.gallery.analytics.TimeMonitor
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.AutoTracking
import com.miui.gallery.app.screenChange.ScreenSize
import com.miui.gallery.app.screenChange.ScreenStrategyContext
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.model.dto.Album
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.ShareAlbumCacheManager
import com.miui.gallery.share.utils.HomeInfoUtils
import com.miui.gallery.share.utils.ShareAlbumContract.HOME_CHARACTER
import com.miui.gallery.share.utils.ShareAlbumContract.TRACK_CONTENT
import com.miui.gallery.strategy.ActivityStrategyTemplateImpl
import com.miui.gallery.strategy.IStrategyFollower
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.ui.AlbumCreatorDialogFragment
import com.miui.gallery.ui.AlertDialogFragment
import com.miui.gallery.ui.BaseAlbumOperationDialogFragment
import com.miui.gallery.ui.ConfirmDialog
import com.miui.gallery.ui.CopyOrMoveDialog
import com.miui.gallery.ui.addtoalbum.style.AddToAlbumGridPageView
import com.miui.gallery.ui.album.common.RecyclerViewItemModel
import com.miui.gallery.ui.album.common.base.BaseViewBean
import com.miui.gallery.ui.album.main.base.AbsAlbumPageView
import com.miui.gallery.ui.album.main.base.config.AlbumPageConfig
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.DimensionUtils
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SyncUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.aiacton.AIAction
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.widget.recyclerview.BasicRecyclerView
import com.miui.gallery.widget.recyclerview.ItemClickSupport

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.bottomsheet.BottomSheetBehavior
import miuix.bottomsheet.BottomSheetModal

import org.json.JSONObject

/**
 * Acts as the view side of AddToAlbumContract, with AiAddToAlbumPresenter as its presenter, and
 * forwards configuration, restart and focus events to the strategy template.
 */
class AiAddToAlbumPageActivity : AddToAlbumContract.V(), IStrategyFollower {
    /**
     * Lazy, so it is first built inside onCreate, where handleWhenCreate reaches it, once the
     * activity exists.
     */
    val mScreenStrategyContext: ScreenStrategyContext by lazy { ScreenStrategyContext(this) }
    /**
     * Assigned in onCreate; onConfigurationChanged and the sheet's mode listener read it, so
     * neither may run before onCreate has set it.
     */
    lateinit var mPageView: AbsAlbumPageView
    /**
     * Holds a copy, so later changes to resources.configuration do not alter this snapshot.
     */
    var mConfiguration: Configuration? = null
    /**
     * Main-looper handler; onDestroy removes all of its pending callbacks and messages.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Inflated once in onCreate and later moved into the bottom sheet as its content.
     */
    var mView: View? = null
    var mStrategyTemplate: ActivityStrategyTemplateImpl? = null
    var mAdapter: GallerySimpleEpoxyAdapter<BaseViewBean<*, *>>? = null
    var recyclerView: RecyclerView? = null

    /**
     * Comes from the "have_pdf_listener" extra and is false when the extra is absent.
     */
    private var mIsHavePdfListener = false
    private var mListenerWrapper: OnAddToAlbumOperationListener? = null
    /**
     * Time of the last accepted click, in ms. With an accepted click at 10,000, a click at 10,300
     * is dropped (300 < 500) and one at 10,600 is accepted.
     */
    private var mLastClickItemTime: Long = 0L
    private val mClickThrottlePeriod: Long = 500
    private var mCopyOrMoveDialog: CopyOrMoveDialog? = null
    private var mTvSelectNum: TextView? = null
    private var mIvSelectImg: ImageView? = null
    /**
     * Rebuilt from each launching or new intent. The wrapper sends the selection result through
     * it, and it stays null while no intent has been parsed.
     */
    private var mAIAction: AIAction? = null
    /**
     * Stops a second sheet from opening; showBottomSheet sets it after show and the dismiss
     * listener clears it.
     */
    private var isAddAlbumShowing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a fresh start; on recreation from saved state this call does not rebuild the
        // AIAction.
        if (savedInstanceState == null) {
            aiActionAnalysis(intent)
        }

        mStrategyTemplate = ActivityStrategyTemplateImpl(this)

        // Passes the current screen size in dip together with the live configuration.
        mScreenStrategyContext.handleWhenCreate(
                ScreenSize(BaseBuildUtil.getCurScreenWidthInDip(), BaseBuildUtil.getCurScreenHeightInDip()),
                resources.configuration)
        //不是平板，也不是折叠屏，强制为竖排
        if (!BuildUtil.isTablet() && !BaseBuildUtil.isFoldInternalScreen()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Must run before the adapter work below, because the wrapper it builds reads the intent
        // extras, and those extras must be present.
        parseIntent()

        mConfiguration = Configuration(resources.configuration)
        // Inflated with no parent because the view is later attached to the bottom sheet, not to
        // the activity's window.
        mView = LayoutInflater.from(this).inflate(R.layout.add_to_album_page_view, null, false)
        recyclerView= mView!!.findViewById(R.id.recyclerViewList)
        mTvSelectNum = mView!!.findViewById<TextView>(R.id.tvSelectNum)
        mTvSelectNum?.visibility = View.GONE
        mIvSelectImg = mView!!.findViewById<ImageView>(R.id.ivSelectImg)
        mIvSelectImg?.visibility = View.GONE
        // isForceGrid is set before the adapter is attached. The page view below wraps this same
        // adapter, so it lays out the same data.
        mAdapter = GallerySimpleEpoxyAdapter<BaseViewBean<*, *>>(ThreadManager.getExecutor(79), null)
        mAdapter!!.isForceGrid = true
        recyclerView?.adapter = mAdapter
        mPageView =
                AddToAlbumGridPageView(this, mAdapter as GallerySimpleEpoxyAdapter<BaseViewBean<*, *>>)
        mPageView.onInit(mView)
        // Top-level clicks pass their adapter position and item id. Returning true marks the click
        // as handled.
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClick(
                            parent: RecyclerView,
                            view: View?,
                            position: Int,
                            id: Long,
                            x: Float,
                            y: Float
                    ): Boolean {
                        this@AiAddToAlbumPageActivity.onItemClick(position, id, view!!)
                        return true
                    }
                })
        // Hooks the nested BasicRecyclerView inside RecyclerViewItemModel rows. Nested clicks pass
        // position -1, so onAlbumSelected goes by id alone and skips the lookup by adapter
        // position.
        mAdapter!!.addEventHook(object : EventHook<RecyclerViewItemModel.VH>(RecyclerViewItemModel.VH::class.java) {
            override fun onEvent(view: View, viewHolder: RecyclerViewItemModel.VH, adapter: EpoxyAdapter<*>) {
                if (view is BasicRecyclerView) {
                    view.setOnItemClickListener { _, itemView, _, id, _, _ ->
                        this@AiAddToAlbumPageActivity.onItemClick(-1, id, itemView!!)
                        true
                    }
                }
            }

            // The nested list is the view this hook attaches its event to.
            override fun onBind(viewHolder: RecyclerViewItemModel.VH): View? {
                return viewHolder.recyclerView
            }
        })
        // Runs last, because the results come back through dispatchAlbums, which needs mAdapter
        // and mView already set.
        presenter.onInitData()
        if (BuildUtil.isGlobal()) {
            // Registered only on global builds; onDestroy unregisters it under the same check.
            GoogleSyncUtil.registerForIndentResult("key_dialog_secret", this)
        }

    }

    override fun createPresenter(): AddToAlbumContract.P {
        return AiAddToAlbumPresenter()
    }

    /**
     * Replaces the AIAction with one built from the new intent before the superclass handles it.
     */
    override fun onNewIntent(intent: Intent?) {
        aiActionAnalysis(intent)
        super.onNewIntent(intent)
    }
    /**
     * Opens the picker as a full-height, draggable modal with its half-expanded and collapsed
     * states skipped. Calls made while a sheet is already showing are ignored.
     */
    private fun showBottomSheet(activity: Activity, contentView: View, isDimFront: Boolean) {
        if (isAddAlbumShowing) {
            return
        }
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        val bottomSheetDialog = BottomSheetModal(activity, true)
        bottomSheetDialog.setDragHandleViewEnabled(true)
        bottomSheetDialog.setShowAndDismissWithAnimation(isDimFront)
        val bottomSheetBehavior: BottomSheetBehavior<*> = bottomSheetDialog.behavior
        bottomSheetBehavior.state = 3 //默认展开
        bottomSheetBehavior.isForceFullHeight = true
        bottomSheetBehavior.setModeConfig(0)
        //可拖动
        bottomSheetBehavior.isDraggable = true
        //去除半折叠模式
        bottomSheetBehavior.isSkipHalfExpanded = true
        bottomSheetBehavior.setFixedHeightRatioEnabled(true)
        //去除折叠模式
        bottomSheetBehavior.isSkipCollapsed = true
        //bottomSheet 内容
        bottomSheetDialog.setContentView(contentView)
        // The first show uses isDimFront for its animation; once shown, animation is turned on so
        // the dismiss is animated too.
        bottomSheetDialog.setOnOnShowListener {
            bottomSheetDialog.setShowAndDismissWithAnimation(true)
        }
        bottomSheetDialog.show()
        isAddAlbumShowing = true
        // Closing by drag, by the close button or by any other dismiss finishes the activity;
        // there is no separate cancel path.
        bottomSheetDialog.setOnDismissListener {
            isAddAlbumShowing = false
            finish()

        }
        val addAlbumClose = contentView.findViewById<ImageView>(R.id.add_album_close)
        // The close button starts visible only on tablets or fold internal screens; the mode
        // listener below toggles it afterwards.
        addAlbumClose.visibility = if (BuildUtil.isTablet()||BaseBuildUtil.isFoldInternalScreen()) View.VISIBLE else View.GONE
        addAlbumClose.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // On each mode change the page view gets the new configuration and the bottom padding is
        // checked again.
        bottomSheetBehavior.setOnModeChangeListener { newMode, modeView ->
            addAlbumClose?.visibility = if (newMode == 1) View.VISIBLE else View.GONE
            mPageView.onConfigurationChanged(modeView.resources.configuration)
            checkIfAllItemsVisible()
        }
    }

    /**
     * Adds bottom padding when every item fits on screen. With 5 items the last index is 4, so a
     * visible range of 0..4 sets the padding. With no items both positions are -1, so nothing
     * changes.
     */
    private fun checkIfAllItemsVisible() {
        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val totalItemNum: Int = (mAdapter?.itemCount?:0)-1
        //所有条目都可见时，增加底部padding
        if (firstVisibleItemPosition == 0 && lastVisibleItemPosition == totalItemNum) {
            // Top padding is 0 and start/end come from the add-to-album config. The padding is
            // never undone when the list later overflows.
            recyclerView?.setPadding(
                    AlbumPageConfig.getAddToAlbumConfig().contentPaddingStart,
                    0, AlbumPageConfig.getAddToAlbumConfig().contentPaddingEnd,
                    DimensionUtils.getDimensionPixelSize(R.dimen.add_album_78dp).toInt())
        }
    }

    private fun parseIntent() {
        intent?.let {
            mIsHavePdfListener = it.getBooleanExtra("have_pdf_listener", false)
        }
        // The wrapper reads its media extras from the current intent at this point.
        mListenerWrapper = InternalListenerWrapper(this)
    }

    /**
     * Drops clicks inside the throttle window, then routes by item id. Ids are compared against
     * fixed literal values, and any other id counts as an album.
     */
    private fun onItemClick(position: Int, id: Long, view: View) {
        val originClickTime = System.currentTimeMillis()
        if (originClickTime - mLastClickItemTime < mClickThrottlePeriod) {
            DefaultLogger.d(TAG, "throttle click event, just return")
            return
        }
        mLastClickItemTime = originClickTime

        // 新建相册
        if (id == 2131361950L) {
            doCreateAlbum()
        } else if (id == 2131361951L) {//保存到本地
            onFinishByPdfClick()
        } else if (id == -1000L) {//隐私相册
            // The private-album entry is passed on with its fixed id and the current position.
            onAlbumSelected(position, -1000L)
            TrackController.trackClick("403.26.0.1.22411", "403.26.0.1.11240")
        } else{
            onAlbumSelected(position, id)//保存到某个相册
        }
    }

    /**
     * When the pair carries key bytes, they are turned into a ByteArray and set as the thumbnail's
     * secret key. A null pair binds a null path.
     */
    override fun bindHeaderInfo(albumInfo: Pair<String, Array<Byte>>?,
                                selectCount: Int) {
            var options = GlideOptions.tinyThumbOf()
            if (albumInfo?.second != null) {
                options = options.secretKey(albumInfo.second.toByteArray())
            }
            BindImageHelper.bindImage(albumInfo?.first, null, null, mIvSelectImg, options)
        mTvSelectNum!!.text = selectCount.toString()
    }


    /**
     * Replaces the adapter's beans and models together. A null or empty list does not open the
     * sheet, but the size is still tracked, as 0 for null.
     */
    override fun dispatchAlbums(dataList: List<BaseViewBean<*, *>>?,
                                dataModels: List<EpoxyModel<*>>?) {
        mAdapter!!.setDatasAndModels(dataList, dataModels,false)
        if((dataList?.size?:0) >0){
            showBottomSheet(this, mView!!, true)
        }
        TimeMonitor.trackTimeMonitor("403.26.0.1.13762",
                AutoTracking.getRef(), dataList?.size?.toLong()?:0)

    }

    /**
     * True for albums shared by others and for owned shared or baby albums. Here it only decides
     * whether a debug line is logged.
     */
    private fun isNeedCopyAlbum(albumId: Long): Boolean {
        return ShareAlbumHelper.isOtherShareAlbumId(albumId) || ShareAlbumHelper.isOwnerShareOrBabyAlbum(albumId)
    }

    /**
     * Albums shared by others must already be in the share-album cache; if not, a sync is
     * requested, a toast is shown and the selection stops. In a home album, the home-member
     * character is also turned away with a failure toast.
     */
    fun onAlbumSelected(position: Int, id: Long) {
        // do not add photos to other shared album in household home
        if (ShareAlbumHelper.isOtherShareAlbumId(id)) {
            if (!ShareAlbumCacheManager.getInstance().containsKey(id)) {
                "cannot get share album info, ignore".logw(TAG)
                //请求同步数据
                SyncUtil.requestSync(this)
                ToastUtils.makeText(this, R.string.sync_album_in_proecess)
                return
            }
            val shareAlbumServerId = ShareAlbumCacheManager.getInstance().getShareAlbum(id).serverId
            val currentCharacter = HomeInfoUtils.getAlbumHomeCharacter(this, shareAlbumServerId)
            if (!TextUtils.isEmpty(currentCharacter) && currentCharacter == HOME_CHARACTER.TYPE_HOME_MEMBER.type) {
                "stop add photos to other shared member home album".logi(TAG)
                ToastUtils.makeText(this, R.string.add_to_album_failed)
                return
            }
        }

        if (isNeedCopyAlbum(id)) {
            "Is other shared album, do copy operation for default".logd(TAG)
        }

        // Nested-list clicks hand the id to onAlbumSelectedCoroutine on the IO dispatcher within
        // lifecycleScope, so the work is cancelled when the activity is destroyed.
        if (position == -1) {
            lifecycleScope.launch(Dispatchers.IO){
                onAlbumSelectedCoroutine(id, this@AiAddToAlbumPageActivity)
            }
        }else if (position >= 0 && position < mAdapter?.datas?.size ?:0) {
            val viewBean = mAdapter?.getData(position)
            // Only beans whose source is an Album are passed on; other beans are only logged.
            val album = viewBean?.source as? Album
            if (album != null) {
                mListenerWrapper?.onAlbumSelected(album)
            } else {
                "album selected doesn't has source album,id is $id".logi(TAG)
            }
        } else {
            "album selected position invalid".logi(TAG)
        }
    }


    /**
     * The page view gets the new configuration before the strategy template does.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        mPageView.onConfigurationChanged(newConfig)
        mStrategyTemplate?.onConfigurationChanged(newConfig)
    }

    override fun onRestart() {
        super.onRestart()
        mStrategyTemplate?.onRestart()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mStrategyTemplate?.onWindowFocusChanged(hasFocus)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Dismisses any "ensureSecret" dialog that was restored with the saved state.
        if (supportFragmentManager.findFragmentByTag("ensureSecret") != null) {
            (supportFragmentManager.findFragmentByTag("ensureSecret") as AlertDialogFragment)
                    .dismiss()
        }
    }

    /**
     * Cancels the time monitor started for the album list and drops the listener, dialog and
     * adapter. Work run after this sees mAdapter and mListenerWrapper as null.
     */
    override fun onDestroy() {
        TimeMonitor.cancelTimeMonitor("403.26.0.1.13762")
        mHandler.removeCallbacksAndMessages(null)
        if (BuildUtil.isGlobal()) {
            GoogleSyncUtil.unRegisterForIndentResult("key_dialog_secret")
        }
        mListenerWrapper=null
        mCopyOrMoveDialog?.dismissSafely()
        mCopyOrMoveDialog = null
        mAdapter = null
        super.onDestroy()

    }

    override fun getActivity(): FragmentActivity? {
        return this
    }

    /**
     * Holds the activity through a weak reference, so a pending callback does not keep the
     * activity alive.
     */
    class InternalListenerWrapper(fragment: AiAddToAlbumPageActivity) :
            OnAddToAlbumOperationListener {
        private val mActivityRef: WeakReference<AiAddToAlbumPageActivity>

        private val mMediaUris: ArrayList<Uri>?
        private val mMediaIds: LongArray

        // for track
        private val mHasVideo: Boolean
        private val mFromType: Int

        init {
            mActivityRef = WeakReference<AiAddToAlbumPageActivity>(fragment)
            // Extras are required here. Missing media ids fall back to an empty array, while the
            // URI list may stay null.
            val args = fragment.intent.extras
            mMediaUris = args!!.getParcelableArrayList("media_uri_array")
            var mediaIds = args.getLongArray("media_id_array")
            if (mediaIds == null) {
                mediaIds = LongArray(0)
            }
            mMediaIds = mediaIds
            mHasVideo = args.getBoolean("has_video")
            mFromType = args.getInt("extra_from_type")
        }

        /**
         * Sends the album as JSON through the AIAction, then finishes. A non-shared album with id
         * 12 gives "album_id":"12" and "type":0. It always returns false, and a null album or a
         * collected activity only logs.
         */
        override fun onAlbumSelected(album: Album?): Boolean {
            if (album != null && activity != null) {
                "selected album info: $album".logi(TAG)
                val json = JSONObject()
                json.put("album_name", album.displayedAlbumName)
                json.put("album_id", album.albumId.toString())
                json.put("album_cover", album.coverPath)
                json.put("type", if(album.isShareAlbum) 1 else 0)
                // A null mAIAction skips the notification, but the activity still finishes on the
                // next line.
                activity!!.mAIAction?.asyncNotifyResult(47, 0, json.toString())
                activity!!.finish()
            } else {
                "query album fail or activity ref return null".logi(TAG)
            }
            return false
        }
        /**
         * Reads the weak reference on every access, so it can turn null once the activity is
         * collected.
         */
        val activity: AiAddToAlbumPageActivity?
            get() = mActivityRef.get()

    }

    /**
     * Confirming selects the conflicting existing album through the wrapper, which notifies the
     * AIAction and finishes; cancelling only closes the dialog.
     */
    fun showAlbumConflictConfirmDialog(album: Album) {
        ConfirmDialog.showConfirmDialog(
                supportFragmentManager,
                null,
                ResourceUtils.getString(R.string.create_album_failed_because_dup),//相册名称已经存在
                ResourceUtils.getString(R.string.cancel),//"取消"
                ResourceUtils.getString(R.string.ok),//"确定"
                object : ConfirmDialog.ConfirmDialogInterface {
                    override fun onConfirm(dlg: DialogFragment) {
                        dlg.dismiss()
                        if (mListenerWrapper != null) {
                            mListenerWrapper?.onAlbumSelected(album)
                        }

                    }

                    override fun onCancel(dlg: DialogFragment) {
                        dlg.dismiss()
                    }
                })
    }

    /**
     * Shows the album creator and records exposure and click tracking. Completing the creation
     * tracks the result and closes the creator, but does not select the album or close the sheet.
     */
    fun doCreateAlbum() {
        val creator = AlbumCreatorDialogFragment.newInstance()
        creator.setOnAlbumOperationListener(object :
                BaseAlbumOperationDialogFragment.OnAlbumOperationListener {
            // Returns true in both branches, and skips the conflict dialog once the activity is
            // destroyed.
            override fun onOperationFailedByConflict(album: Album): Boolean {
                if (isDestroyed) {
                    return true
                }
                showAlbumConflictConfirmDialog(album)
                return true
            }

            override fun onOperationDone(albumId: Long, albumName: String, result: Bundle) {
                //name:创建相簿结果 type:成功/失败 page:相册选择页 eventID:403.100.1.1.28266
                val newCreateAlbumParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.100.1.1.28266")!!
                newCreateAlbumParams["new_source"] = TRACK_CONTENT.SOURCE_ADD_PAGE.type
                newCreateAlbumParams["album_id"] = albumId
                // Any albumId above 0 is tracked as success, and 0 or a negative id as failure.
                if (albumId > 0) {
                    newCreateAlbumParams["result"] = TRACK_CONTENT.SUCCESS.type
                } else {
                    newCreateAlbumParams["result"] = TRACK_CONTENT.FAIL.type
                }
                TrackController.trackCreate(newCreateAlbumParams)
                creator.dismissAllowingStateLoss()
            }
        })
        // Shown allowing state loss, so it can still open after the activity's state has been
        // saved.
        creator.showAllowingStateLoss(supportFragmentManager, "AlbumCreatorDialogFragment")

        //name:相簿创建入口曝光 type:曝光 page:添加至相册页面 eventID:403.100.1.1.28265
        val newCreateExposureParams =
                ShareAlbumHelper.getShareAlbumGlobalParams("403.100.1.1.28265")!!
        newCreateExposureParams["ref_tip"] =
                "403.26.0.1.25190"
        TrackController.trackExpose(newCreateExposureParams)
        //name:相簿创建入口点击量 type:点击 page:添加到相册页面 eventID:403.26.0.1.11241
        TrackController.trackClick("403.26.0.1.11241", "403.26.0.1.11240")
        //name: 新建相册按钮点击量 type:点击 eventID：403.26.0.1.25190
        TrackController.trackClick("403.26.0.1.25190")
    }


    /**
     * Returns RESULT_OK with a request_code extra, then finishes without going through the
     * AIAction.
     */
    private fun onFinishByPdfClick() {
        val i = Intent()
        i.putExtra("request_code", 68)
        setResult(RESULT_OK, i)
        finish()
    }

    /**
     * A null intent keeps the earlier mAIAction instead of clearing it.
     */
    private fun aiActionAnalysis(intent: Intent?) {
        intent?.let {
            mAIAction = AIAction.create(
                it, "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/album_pick]:0:1.0",
                180000L, null
            )
        }
    }

    /**
     * Represents listener for album operation done.
     */
    interface OnAddToAlbumOperationListener {
        /**
         * Called on album selected.
         * @param album the selected album
         * @return Return `true` if the listener has consumed the event, `false` otherwise.
         */
        fun onAlbumSelected(album: Album?): Boolean
    }

    companion object {
        /**
         * Shared tag for every log call in this activity and its wrapper.
         */
        private const val TAG = "AiAddToAlbumDialogFragment"
    }
}
