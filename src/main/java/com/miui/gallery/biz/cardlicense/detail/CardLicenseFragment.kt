/*
 * Shows card-license media grouped by type in an expandable grid, and runs in one of two modes
 * chosen by isFromPick(). In the normal mode, long-press selection shares or removes items, a
 * per-group popup renames, removes or adds images, and the toolbar creates types, pins the page or
 * reorders types. In picker mode, checkboxes and clicks feed an activity-scoped PickViewModel
 * instead. CardLicenseViewModel LiveData drives CardLicenseDetailAdapter, and selections live in
 * selectedInfo keyed by the wrapper's unique item id. Creating a type or adding images goes
 * through pickPhotos, which records lastType or lastCardLicenseId; the launcher result consumes
 * them, and they survive instance-state saving.
 */
package com.miui.gallery.biz.cardlicense.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.Config
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.dao.ShareItem
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.picker.PickGalleryActivity
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickViewModelFactory
import com.miui.gallery.picker.helper.PickerCommonHelper
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.ui.BaseMediaFragment
import com.miui.gallery.ui.CardLicenseCreateTypeDialogFragment
import com.miui.gallery.ui.CardLicenseRenameTypeDialogFragment
import com.miui.gallery.ui.Checkable
import com.miui.gallery.ui.CloseCardLicenseDialogFragment
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.ui.OnOrderCompletedCallBack
import com.miui.gallery.ui.PhotoSelectedDataHelper
import com.miui.gallery.ui.bottomsheet.CustomBottomSheetModel
import com.miui.gallery.ui.photoPage.EnterTypeUtils
import com.miui.gallery.ui.share.CardLicenseOrderFragment
import com.miui.gallery.util.AccessibilityUtils
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.DialogUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration
import java.io.IOException
import miuix.appcompat.internal.view.menu.MenuItemImpl
import miuix.appcompat.widget.HyperPopupMenu
import miuix.recyclerview.widget.MiuiDefaultItemAnimator
import miuix.springback.view.SpringBackLayout

/**
 * Also acts as the listener for the rename and create dialogs. A finished rename goes straight to
 * viewModel.renameType, and a create that is not canceled opens the photo picker through
 * pickPhotos.
 */
class CardLicenseFragment : BaseMediaFragment(), CardLicenseRenameTypeDialogFragment.OnRenameDoneListener,
    CardLicenseCreateTypeDialogFragment.OnCreateDoneListener {
    companion object {
        private const val TAG = "CardLicenseFragment"
    }

    /**
     * Sent to the picker as the "extra_filter_media_type" extra in pickPhotos; it holds a single
     * MIME type.
     */
    private val sUnSupportImageMimeType = arrayOf(
        "image/gif"
    )

    /**
     * 底部操作栏的MenuItem操作回调
     */
    private val mChoiceModeListener: MultiChoiceModeListener by lazy {
        // Built lazily on first access, which happens in initForCommonLaunch when it is handed to
        // the wrapper. Every callback dereferences mEditableWrapper with !!, so it only works once
        // the wrapper exists, which is never the case in picker mode.
        object : MultiChoiceModeListener {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // A null mode returns false, which stops the action mode from starting.
                if (mode == null) {
                    return false
                }
                // Passes the wrapper the number of items the view model reports as unchecked
                // before any selection happens.
                mEditableWrapper!!.setUnSupportChoiceItemCount(viewModel.getUnCheckedItem().size)
                mActionMode = mode
                val inflater: MenuInflater? = mode.menuInflater
                inflater?.inflate(R.menu.card_license_action_mode_menu, menu)
                // Share and remove start disabled because nothing is checked yet. The check
                // callbacks below turn them back on once the checked count is above zero.
                enableOrDisableMenuItem(false)
                //通知适配器进入多选模式
                mAdapter.enterChoiceMode()
                return true
            }

            override fun onItemCheckedStateChanged(
                mode: ActionMode?,
                position: Int,
                id: Long,
                checked: Boolean
            ) {
                // The wrapper's checked count decides the menu state, so unchecking the last item
                // disables share and remove again.
                val checkedItemCount = mEditableWrapper!!.checkedItemCount
                enableOrDisableMenuItem(checkedItemCount > 0)
            }

            override fun onAllItemsCheckedStateChanged(
                mode: ActionMode?,
                isAllChecked: Boolean
            ) {
                // After select-all, each item from getUnCheckedItem is found by its index in
                // allResultItem and unchecked again. This keeps those items out of the selection
                // even when everything else is selected.
                if (isAllChecked) {
                    val unCheckedItem = viewModel.getUnCheckedItem()
                    for (item in unCheckedItem) {
                        DefaultLogger.i(TAG, "item is : $item")
                        val indexOf = viewModel.allResultItem.indexOf(item)
                        mEditableWrapper!!.setItemCheckedState(indexOf, false)
                    }
                }
                val checkedItemCount = mEditableWrapper!!.checkedItemCount
                enableOrDisableMenuItem(checkedItemCount > 0)
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                if (item == null) {
                    return false
                }
                when (item.itemId) {
                    R.id.action_share -> {
                        // Orders selections by group sortOrder first and then by position inside
                        // the group. For example, picks (sortOrder 1, pos 3), (sortOrder 0, pos 2)
                        // and (sortOrder 1, pos 0) come out as (0,2), (1,0), (1,3), whatever order
                        // they were checked in.
                        val sortedList =
                            selectedInfo.values.sortedWith(compareBy({ it.sortOrder }, { it.childPositionInGroup }))
                        val name = sortedList.firstOrNull()
                        val id = name?.id
                        val needShareList = ArrayList<ExpandableFlatItem.Child>()
                        // The first sorted selection supplies the thumbnail parameters for the
                        // preview page. If the adapter no longer has that child, the click returns
                        // false below and the action mode stays open.
                        val firstItem = if (id != null) mAdapter.getChildById(id) else null
                        for (info in sortedList) {
                            // Selections whose child can no longer be found are left out of the
                            // share list. selectionList below still takes every selected mediaId.
                            mAdapter.getChildById(info.id)?.let {
                                needShareList.add(it)
                            }
                        }
                        val selectionList = ArrayList<Long>()
                        for (info in sortedList) {
                            selectionList.add(info.mediaId)
                        }
                        if (firstItem == null) {
                            return false
                        }
                        DefaultLogger.d(TAG, "mediaList is $selectionList")
                        // Builds the identity index array, so three selections give [0, 1, 2].
                        val selectionIndArray = IntArray(selectionList.size)
                        for (index in selectionIndArray.indices) {
                            selectionIndArray[index] = index
                        }

                        //进入预览页所需的缩略图加载参数
                        val loadParams = ImageLoadParams.Builder()
                            .setKey_2(firstItem.mediaId)
                            .setFilePath_2(firstItem.data.localFilePath)
                            .setTargetSize_2(Config.ThumbConfig.get().sMicroTargetSize)
                            .setInitPosition_2(0)
                            .setMimeType_2(firstItem.mimeType)
                            .setCreateTime_2(System.currentTimeMillis())
                            .build()
                        // With system share, each child becomes two ShareItems with identical
                        // fields: uri, local path, the bitmap size read from the uri, and MIME
                        // type. These fill the two parallel lists passed to the share activity,
                        // with the range covering every item.
                        if (BaseBuildUtil.isSupportSystemShare()) {
                            val needShareFilePathList = ArrayList<ShareItem>()
                            val needShareBitmapList = ArrayList<ShareItem>()
                            for (shareItem in needShareList) {
                                val bitmapSize =
                                    miuix.graphics.BitmapFactory.getBitmapSize(shareItem.uri)
                                val shareFilePath = ShareItem(
                                    shareItem.uri,
                                    shareItem.data.localFilePath,
                                    false,
                                    bitmapSize.outWidth,
                                    bitmapSize.outHeight,
                                    0L,
                                    shareItem.data.mimeType
                                )
                                val sr = ShareItem(
                                    shareItem.uri,
                                    shareItem.data.localFilePath,
                                    false,
                                    bitmapSize.outWidth,
                                    bitmapSize.outHeight,
                                    0L,
                                    shareItem.data.mimeType
                                )
                                needShareFilePathList.add(shareFilePath)
                                needShareBitmapList.add(sr)
                            }
                            IntentUtil.startSystemShareActivity(
                                this@CardLicenseFragment,
                                needShareFilePathList,
                                needShareBitmapList,
                                0,
                                needShareFilePathList.size
                            )
                        } else {
                            // Without system share, this opens the preview-select page over the
                            // media table. The selected ids are joined into one argument by
                            // getSelectionArgs, and getSortOrder supplies the ordering string.
                            IntentUtil.gotoPreviewSelectPage(
                                this@CardLicenseFragment,
                                GalleryContract.Media.URI,
                                0,
                                selectionList.size,
                                "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                                getSelectionArgs(selectionList.toLongArray()),
                                getSortOrder(selectionList.toLongArray()),
                                loadParams,
                                selectionList.toLongArray(),
                                selectionIndArray
                            )
                        }
                        // Both share paths end the action mode, and onDestroyActionMode then
                        // clears selectedInfo.
                        mEditableWrapper!!.stopActionMode()
                    }

                    R.id.action_remove -> {
                        // Removal uses SelectionInfo.id, the adapter child id, rather than the
                        // mediaId.
                        val removeList = ArrayList<Long>()
                        for (info in selectedInfo.values) {
                            removeList.add(info.id)
                        }
                        // Images are removed only from the positive button. removeList is captured
                        // before the dialog opens, so selection changes made while it is showing
                        // do not change what gets removed.
                        DialogUtil.showInfoDialog(
                            requireContext(),
                            getString(R.string.card_license_operation_remove_photo_dialog_subtitle),
                            getString(R.string.card_license_operation_remove_photo_dialog_title),
                            R.string.operation_remove_face,
                            R.string.cancel,
                            { _, _ ->
                                viewModel.removeImages(removeList)
                                if (isInActionMode()) {
                                    mEditableWrapper!!.stopActionMode()
                                }
                            },
                            { dialog, _ -> dialog.cancel() },
                            null,
                            null,
                            R.color.trash_delete_all_button_text_color
                        )
                    }

                    else -> {
                        // Unknown items return false so the click is not consumed here.
                        return false
                    }
                }
                return true
            }

            /**
             * Clearing mActionMode makes enableOrDisableMenuItem a no-op. Clearing selectedInfo
             * means the next action mode starts with no selection.
             */
            override fun onDestroyActionMode(mode: ActionMode?) {
                mAdapter.exitChoiceMode()
                mActionMode = null
                selectedInfo.clear()
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Returning false reports that the menu was not changed on prepare.
                return false
            }

        }
    }

    /**
     * 新建类型时记录的类型名
     */
    private var lastType: String? = null

    /**
     * 向已有类型添加图片时记录的类型id
     */
    private var lastCardLicenseId = -1L

    /**
     * 是否从Picker界面启动
     */
    private var mIsFromPicker: Boolean = false

    /**
     * 列数
     */
    private var mColumns = 0

    /**
     * Assigned in onInflateView. Insets, configuration and decoration code all assume the view
     * already exists.
     */
    private lateinit var mRecyclerView: GalleryRecyclerView
    /**
     * Created in onInflateView before either init path runs, because both the choice listener and
     * GroupLineDecoration read it.
     */
    private lateinit var mAdapter: CardLicenseDetailAdapter
    private var mSpringBackLayout: SpringBackLayout? = null
    private var emptyView: View? = null
    /**
     * Inflated at most once, the first time the data turns out empty. Afterwards emptyView holds
     * the result.
     */
    private lateinit var emptyStub: ViewStub
    /**
     * Set only by initForPickerLaunch. It stays null in the normal mode, where onPhotoItemClick
     * then returns false.
     */
    private var pickViewModel: PickViewModel? = null
    val viewModel: CardLicenseViewModel by viewModels()
    /**
     * Created only by initForCommonLaunch, so in picker mode it stays null and isInActionMode()
     * returns false.
     */
    private var mEditableWrapper: EditableListViewWrapper? = null
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. The menu enabling code reads
     * it.
     */
    private var mActionMode: ActionMode? = null

    /**
     * id is the adapter child id used for getChildById and removeImages, and mediaId is what the
     * preview receives. sortOrder and childPositionInGroup form the share sort key.
     */
    data class SelectionInfo(
        val id: Long,
        val mediaId: Long,
        val sortOrder: Long, // 用于排序
        val childPositionInGroup: Int // 用于精确排序
    )

    /**
     * Keyed by the wrapper's unique item id, which CardLicenseMediaIntentUtil can split back into
     * group and media ids. Its size is reported to the wrapper as the selected count.
     */
    private val selectedInfo = LinkedHashMap<Long, SelectionInfo>()

    /**
     * 更新配置
     */
    private fun updateConfiguration(configuration: Configuration) {
        /**
         * Refreshes the thumbnail config first so the column counts read below match the current
         * screen.
         */
        Config.ThumbConfig.get().updateConfig()
        /**
         * Picker mode takes the picker column rule. Otherwise the count depends on landscape or
         * portrait orientation.
         */
        mColumns = if (isFromPick()) {
            PickerCommonHelper.getPickerThumbColumns(
                mActivity,
                resources.configuration
            )
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Config.ThumbConfig.get().sMicroThumbColumnsLand
            } else {
                Config.ThumbConfig.get().sMicroThumbColumnsPortrait
            }
        }
        DefaultLogger.d(TAG, "updateConfiguration -> column is $mColumns")
    }

    /**
     * Null insets are ignored. With full-screen gesture navigation only the top and bottom insets
     * are applied and the current horizontal padding is kept; otherwise all four sides come from
     * the insets.
     */
    override fun onContentInsetChanged(insets: Rect?) {
        super.onContentInsetChanged(insets)
        if (insets != null) {
            val fullScreenGestureNav = BaseScreenUtil.isFullScreenGestureNav(mActivity)
            if (fullScreenGestureNav) {
                mRecyclerView.setPadding(
                    mRecyclerView.paddingLeft,
                    insets.top,
                    mRecyclerView.paddingRight,
                    insets.bottom
                )
            } else {
                mRecyclerView.setPadding(
                    insets.left, insets.top, insets.right,
                    insets.bottom
                )
            }
        }
    }

    /**
     * Holds the group id recorded when the photo page was opened from a child click. The
     * photo-page choice listener uses it to rebuild unique keys; it stays -1 until the first such
     * click.
     */
    private var cardLicenseIdEnterActionMode = -1L

    /**
     * Handles only pick mode 0. A successful pick closes the wrapping picker fragment with
     * RESULT_OK. A refused pick, a missing item, a missing PickViewModel or any other mode returns
     * false.
     */
    fun onPhotoItemClick(position: Int): Boolean {
        val pickItem = mAdapter.getPickItemByPosition(position) ?: return false
        val pickViewModel = this.pickViewModel ?: return false
        when (pickViewModel.mPickMode) {
            // 单选模式
            0 -> {
                if (pickViewModel.pick(pickItem)) {
                    (parentFragment as? BaseWrapperPickerFragment)?.onDone(Activity.RESULT_OK)
                    return true
                }
                return false
            }
        }
        return false
    }

    fun isInActionMode(): Boolean {
        // Without a wrapper, as in picker mode, the page is never in action mode.
        return if (mEditableWrapper == null) {
            false
        } else mEditableWrapper!!.isInActionMode
    }

    /**
     * Registered as a field initializer, because AndroidX requires registration before the
     * fragment is created. A non-empty lastType means a new type is being created, which takes
     * priority; otherwise a recorded lastCardLicenseId means images go to an existing type. Both
     * fields are reset only on RESULT_OK.
     */
    private val myLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing extra or one of another type makes the cast null, and the calls below
                // then get an empty list.
                val idList =
                    result.data?.getSerializableExtra("pick-result-data") as? ArrayList<Long>?
                DefaultLogger.d(TAG, "idList is $idList")

                if (!lastType.isNullOrEmpty()) {
                    // 如果当前时  新建一个类型 lastType就是新建的类型名字
                    DefaultLogger.d(TAG, "type is $lastType, idCount=${idList?.size ?: 0}")
                    viewModel.createType(lastType ?: "", idList ?: emptyList())

                } else if (lastCardLicenseId != -1L) {
                    // 如果当前时 给已有类型增加图片 lastCardLicenseId就是该类型id
                    DefaultLogger.d(TAG, "id is $lastCardLicenseId, idCount=${idList?.size ?: 0}")
                    viewModel.addImages(lastCardLicenseId, idList ?: emptyList())
                    if (isInActionMode()) {
                        // Adding images to an existing type also ends any open action mode.
                        mEditableWrapper?.stopActionMode()
                    }
                }
                lastType = null
                lastCardLicenseId = -1L
            }
        }
    /**
     * Bundle key for lastType; it is written only when lastType is non-empty.
     */
    val INSTANCE_STATE_LAST_TYPE = "last_type"
    /**
     * Bundle key for lastCardLicenseId; it is written only when the id is above -1.
     */
    private val INSTANCE_STATE_LAST_CARD_LICENSE_ID = "last_card_license_id"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Data loading starts here, before the view exists. The observers attached in
        // onInflateView then deliver the latest value.
        viewModel.loadCardLicenseData(true)
        // Restores the pending pick target, so a picker result delivered to a recreated fragment
        // still knows which type to create or fill.
        if (savedInstanceState != null) {
            lastType = savedInstanceState.getString(INSTANCE_STATE_LAST_TYPE, null)
            lastCardLicenseId =
                savedInstanceState.getLong(INSTANCE_STATE_LAST_CARD_LICENSE_ID, -1L)
        }
    }

    /**
     * Only meaningful values are saved. On restore, missing keys fall back to null and -1, which
     * matches "no pending pick".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!lastType.isNullOrEmpty()) {
            outState.putString(INSTANCE_STATE_LAST_TYPE, lastType)
        }
        if (lastCardLicenseId > -1) {
            outState.putLong(INSTANCE_STATE_LAST_CARD_LICENSE_ID, lastCardLicenseId)
        }
    }

    /**
     * 重命名完毕
     */
    override fun onOperationDone(position: Int, id: Long, newName: String) {
        DefaultLogger.d(TAG, "restart -> rename, newName is $newName")
        // The dialog's position and id pass through unchanged to the view model.
        viewModel.renameType(position, id, newName)
    }

    /**
     * 新建完毕
     * @param newTypeName 类型名
     * @param canceled 是否取消了
     */
    override fun onOperationDone(newTypeName: String?, canceled: Boolean) {
        if (!canceled) {
            DefaultLogger.d(TAG, "restart -> createType, newTypeName is $newTypeName")
            // Passing -1 as the id makes pickPhotos record the new type name as lastType.
            pickPhotos(newTypeName, -1L)
        }
    }

    override fun getCompatInsertView(): View? {
        // This page supplies no extra insert view.
        return null
    }

    override fun onInflateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Layout and view references come first, because the column count, adapter, decorations
        // and init path below all rely on them.
        val root = inflater.inflate(R.layout.card_license_fragment, container, false)
        mSpringBackLayout = root.findViewById(R.id.scroll_view)
        mRecyclerView = root.findViewById<GalleryRecyclerView>(R.id.data_view)!!
        emptyStub = root.findViewById<ViewStub>(R.id.empty_stub)!!
        Config.ThumbConfig.get().updateConfig()

        mIsFromPicker = isFromPick()
        // Uses the same column rule as updateConfiguration, applied here for the first layout.
        mColumns = if (isFromPick()) {
            PickerCommonHelper.getPickerThumbColumns(
                mActivity,
                resources.configuration
            )
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Config.ThumbConfig.get().sMicroThumbColumnsLand
            } else {
                Config.ThumbConfig.get().sMicroThumbColumnsPortrait
            }
        }

        // The first callback toggles a group's expansion through the view model by group id. The
        // second opens the group popup anchored on the tapped view at its layout position.
        mAdapter = CardLicenseDetailAdapter(
            { layoutPosition, groupId, isExpanded ->
                viewModel.toggleGroup(groupId)
            },
            { view, layoutPosition ->
                showGroupMoreActionPopupMenu(view, layoutPosition)
            }, mColumns
        )
        // Tells the adapter which mode it is in before any data is bound.
        mAdapter.isFromPicker = mIsFromPicker
        // 创建 GridLayoutManager，设置每行展示的列数
        val gridLayoutManager = GalleryGridLayoutManager(mActivity, mColumns)
        // item 间距
        val space = resources.getDimensionPixelOffset(R.dimen.micro_thumb_horizontal_spacing)
        val galleryLineSpacing =
            resources.getDimensionPixelOffset(R.dimen.micro_thumb_horizontal_spacing)
        val itemSpacingDecoration =
            GridItemSpacingDecoration(mRecyclerView, false, space, galleryLineSpacing)

        // Horizontal inset of the group divider from each side of the list.
        val groupLineMargin =
            resources.getDimensionPixelOffset(R.dimen.card_license_group_line_side)
        // Space added above a group header that directly follows a child item.
        val groupLineSpaceSide =
            resources.getDimensionPixelOffset(R.dimen.card_License_expanded_space)

        //间隔
        val groupDecoration = GroupLineDecoration(
            2,
            ContextCompat.getColor(requireContext(), R.color.card_License_group_line),
            groupLineMargin,
            groupLineSpaceSide
        )

        // 设置GroupItem独占一行
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 0 takes the whole row and every other type takes one span. With 4
                // columns a group header fills the row and its children sit four per row. mColumns
                // is read on each call, so a later column change applies here too.
                return if (mAdapter.getItemViewType(position) != 0) 1 else mColumns
            }
        }
        mRecyclerView.layoutManager = gridLayoutManager
        mRecyclerView.addItemDecoration(itemSpacingDecoration)
        mRecyclerView.addItemDecoration(groupDecoration)
        mRecyclerView.hasFixedSize()
        mRecyclerView.adapter = mAdapter
        val itemAnimator = CustomItemAnimator()
        mRecyclerView.itemAnimator = itemAnimator
        // Keeps up to 50 off-screen item views ready for reuse without rebinding.
        mRecyclerView.setItemViewCacheSize(50)
        // Runs after the adapter and layout manager are attached, because both init paths use
        // mAdapter and mRecyclerView. In picker mode change animations are turned off, so
        // check-state updates sent with notifyItemChanged do not cross-fade.
        if (!mIsFromPicker) {
            initForCommonLaunch()
        } else {
            initForPickerLaunch()
            itemAnimator.supportsChangeAnimations = false
        }
        // Each new list goes to the adapter, and the empty state follows from whether the list is
        // empty.
        viewModel.dataList.observe(this) {
            mAdapter.updateData(it)
            updateViewVisibility(it.isEmpty())
        }
        viewModel.scrollEvent.observe(this) {
            it?.let {
                // The scroll is posted so it runs after pending layout from a data update. A value
                // of -1 means no scroll.
                mRecyclerView.post {
                    if (it != -1) {
                        mRecyclerView.smoothScrollToPosition(it)
                    }
                }
            }
        }
        viewModel.removeTypeEvent.observe(this) {
            DefaultLogger.d(TAG, "removeTypeEvent observe")
            // A type removal replaces the whole data set and redraws everything, rather than going
            // through updateData.
            mAdapter.setData(it)
            mAdapter.notifyDataSetChanged()
            updateViewVisibility(it.isEmpty())
        }
        AccessibilityUtils.setAccessibilityOrder(mActivity, root)
        // Picker mode uses the pop-window background, while the normal page uses the search-page
        // background.
        if (mIsFromPicker) {
            root.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.os2_pop_window_background))
        } else {
            root.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.search_page_background))
        }
        return root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Deferred with post, then applied to the existing GridLayoutManager's span count. The
        // span lookup reads mColumns, so group headers widen or narrow with it.
        mRecyclerView.post {
            updateConfiguration(newConfig)
            DefaultLogger.d(TAG, "onConfigurationChanged -> columns is $mColumns")
            (mRecyclerView.layoutManager as? GridLayoutManager)?.setSpanCount(mColumns)
        }
    }

    /**
     * An empty list hides the grid and shows the empty view, inflating the stub only the first
     * time since a ViewStub can inflate once. Non-empty data shows the grid and hides the empty
     * view if it was ever inflated.
     */
    fun updateViewVisibility(empty: Boolean) {
        if (empty) {
            mRecyclerView.visibility = View.GONE
            if (emptyView == null) {
                emptyView = emptyStub.inflate()
            }
            emptyView?.visibility = View.VISIBLE
            mAdapter.notifyDataSetChanged()
        } else {
            mRecyclerView.visibility = View.VISIBLE
            emptyView?.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Sets up long-press multi-select for the normal page. The wrapper owns check state, while
     * selectedInfo holds the fragment's own copy that share, remove and the photo page use.
     */
    fun initForCommonLaunch() {
        val timeout = EditableListViewWrapper.START_ACTION_DELAY_TIME
        mEditableWrapper = EditableListViewWrapper(mRecyclerView, this)
        mEditableWrapper!!.attachOwner(this)
        // Long-pressing an item enters choice mode.
        mEditableWrapper!!.enterChoiceModeWithLongClick(true)
        mEditableWrapper!!.setMoveCheck(true)

        // Touch animation is limited to items whose class simple name matches
        // CardLicenseChildItem.
        mEditableWrapper!!.setHandleTouchAnimItemType(CardLicenseChildItem::class.java.simpleName)
        mEditableWrapper!!.setShouldHidSelectAll(true)
        mEditableWrapper!!.setAdapter(mAdapter)
        mEditableWrapper!!.setMultiChoiceModeListener(mChoiceModeListener)
        mEditableWrapper!!.enableChoiceMode(true, CommonLaunchLongClickCheck())
        // The selected count comes from the fragment, through updateSelectedCountFromOut in the
        // check listener below.
        mEditableWrapper!!.setIsNeedUpdateFromOut(true)
        // While in action mode, each bind sets the check state again from selectedInfo. The key is
        // the adapter's item id at the holder's binding position, so a recycled view never keeps
        // another item's checkbox.
        mEditableWrapper!!.setOnBindViewHolderHook({ holder, position ->
            val itemView = holder.itemView
            val pos = holder.bindingAdapterPosition
            val id: Long = mAdapter.getItemId(pos)
            if (isInActionMode()) {
                val checked = selectedInfo.containsKey(id)
                mEditableWrapper!!.setItemCheckedState(position, checked)
                if (itemView is MicroThumbGridItem) {
                    itemView.checkBox?.isChecked = checked
                }
            }
        }, true)
        mEditableWrapper!!.setOnCheckStateChangeListener { id, checked ->
            if (checked) {
                // The unique id is split back into its group id and media id. getIdAndChildPos
                // returns a triple whose first value is the child id, second the position in the
                // group and third the sort order, which is why second and third swap places below.
                val originGroupId = CardLicenseMediaIntentUtil.getOriginGroupId(id)
                val originCardLicenseMediaId = CardLicenseMediaIntentUtil.getOriginCardLicenseMediaId(id)
                val pair = mAdapter.getIdAndChildPos(originGroupId, originCardLicenseMediaId)
                selectedInfo[id] = SelectionInfo(
                    pair.first,
                    originCardLicenseMediaId,
                    pair.third,
                    pair.second
                )
            } else {
                selectedInfo.remove(id)
            }

            // Reports the map size as the selected count, then updates share and remove from the
            // wrapper's checked count.
            mEditableWrapper!!.updateSelectedCountFromOut(selectedInfo.size)
            enableOrDisableMenuItem(mEditableWrapper!!.checkedItemCount > 0)
        }
        //实现大图模式下选中和非选中
        mEditableWrapper!!.setOnHandleChoiceDataChangeListener { model ->
            val isFromPick = PhotoSelectedDataHelper.getIsFromPick()
            DefaultLogger.d(
                TAG,
                "changeType is ${model.changeType}, changeKeys is ${model.changeKeys}, isFromPick is : $isFromPick"
            )
            if (!isFromPick) {
                // A changeType of 1 is treated as checking the keys and any other value as
                // unchecking them. Changes are applied only when the photo page was not opened
                // from the picker.
                val itemChecked = model.changeType == 1
                model.changeKeys.forEach {
                    // Rebuilds the list's unique key from the media id and the group recorded when
                    // the photo page was opened. This ties photo-page selections to that group.
                    val uniqueKey = CardLicenseMediaIntentUtil.getCardLicenseMediaUniqueKey(
                        it.id, cardLicenseIdEnterActionMode
                    )
                    if (itemChecked) {
                        val pair = mAdapter.getIdAndChildPos(
                            cardLicenseIdEnterActionMode,
                            uniqueKey
                        )
                        selectedInfo[uniqueKey] = SelectionInfo(
                            pair.first,
                            it.id,
                            pair.third,
                            pair.second
                        )
                    } else {
                        selectedInfo.remove(uniqueKey)
                    }
                    // Redraws the list so the bind hook copies the updated selectedInfo onto the
                    // visible checkboxes.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

        // Only child items open the photo page. The listener returns true for every click, so a
        // click on a group header does nothing here.
        mEditableWrapper!!.setOnItemClickListener { _, child, position, _, _, _ ->
            if (child is CardLicenseChildItem) {
                DefaultLogger.i(TAG, "onItemClicked $position")
                val mediaId = mAdapter.getMediaId(position)
                val groupPositionForChild = mAdapter.findGroupPositionForChild(position)
                val groupId = mAdapter.getGroupId(groupPositionForChild)
                val groupChildrenSize = mAdapter.getGroupChildrenSize(groupPositionForChild)
                val mediaIds = mAdapter.getGroupChildIds(groupPositionForChild)
                // initPosition is the clicked media's index within its own group's id list, not
                // its flat list position.
                val initPosition = mediaIds.indexOf(mediaId)
                DefaultLogger.d(TAG, "mediaIds : ${mediaIds.joinToString(",")}")
                // Limits the photo page query to this group through the card_license_id parameter.
                val uri: Uri =
                    GalleryContract.CardLicenseMedia.URI_CARD_LICENSE_DETAIL_MEDIA.buildUpon()
                        .appendQueryParameter(
                            "card_license_id",
                            groupId.toString()
                        ).build()
                // Passes the media ids already selected, so the photo page opens with them
                // checked.
                val selectionIds = ArrayList<Long>()
                selectedInfo.values.forEach {
                    selectionIds.add(it.mediaId)
                }
                // Records a group id for the photo-page choice listener, which maps selections
                // made there back to unique keys.
                cardLicenseIdEnterActionMode = mAdapter.getGroupId(position)
                val intentBuilder =
                    PhotoPageIntent.Builder(this, InternalPhotoPageActivity::class.java)
                        .setAdapterView(mRecyclerView)
                        .setUri(uri)
                        .setInitPosition(initPosition)
                        .setCount(groupChildrenSize)
                        .setEnterType(EnterTypeUtils.EnterType.FROM_CARD_LICENSE)
                        .setInOutAnimPosition(position)

                // Extra photo-page settings: the group id, unfolded bursts, thumbnail params from
                // getImageLoadParams, whether selection is active, the selected ids and a
                // newest-first order.
                intentBuilder.setGroupUniqueId(mAdapter.getGroupId(position))
                    .setUnfoldBurst(true)
                    .setImageLoadParams(getImageLoadParams(position, initPosition))
                    .setIsInChoice(isInActionMode())
                    .setCheckedItemIdsWhenMultipleChoice(selectionIds)
                    .setOrderBy("alias_create_time DESC")
                    .build().gotoPhotoPage()

            }
            true
        }
    }

    /**
     * Sets up picker mode. The PickViewModel is keyed to the activity and built from its intent
     * extras, so its picks are shared with anything else using the same activity-scoped model.
     */
    fun initForPickerLaunch() {
        val activity = requireActivity()
        val bundle = activity.intent.extras
        val factory = PickViewModelFactory(activity, bundle, activity)
        pickViewModel = ViewModelProvider(activity, factory)[PickViewModel::class.java]
        // Any change in pick state redraws the whole list.
        pickViewModel?.pickState?.observe(this) { state ->
            mAdapter.notifyDataSetChanged()
        }
        // Change lists are turned into media ids, skipping null entries, and then into adapter
        // positions. Only those positions are updated, with isChecked as the payload.
        pickViewModel?.mPickDataChangeList?.observe(this) { pair ->
            val changeList = pair.first
            val isChecked = pair.second
            DefaultLogger.d(TAG, "changeList is $changeList, isChecked is $isChecked")

            val list = ArrayList<Long>()
            changeList.forEach {
                it?.id?.let { mediaId -> list.add(mediaId) }
            }
            val posByMediaIds = mAdapter.getPosByMediaId(list)
            if (posByMediaIds.isEmpty().not()) {
                posByMediaIds.forEach {
                    mAdapter.notifyItemChanged(it, isChecked)
                }
            }
        }
        // 子item点击checkbox时的回调
        mAdapter.childCheckChangedListener = (object :
            CardLicenseDetailAdapter.OnChildCheckChangedListener {
            // Toggles the child in the pick set, then sets the checkbox to what the set actually
            // contains. If pick does not add the item, the box ends up unchecked.
            override fun onChildCheckChanged(
                child: ExpandableFlatItem.Child,
                position: Int,
                isChecked: Boolean,
                checkBox: View
            ) {
                val pickItem = mAdapter.genPickItem(child)
                val pickViewModel = this@CardLicenseFragment.pickViewModel
                if (pickViewModel != null) {
                    if (pickViewModel.contains(pickItem)) {
                        pickViewModel.remove(pickItem)
                    } else {
                        pickViewModel.pick(pickItem)
                    }
                    if (checkBox is Checkable) {
                        checkBox.isChecked = pickViewModel.contains(pickItem)
                    }
                }
            }
        })
        // The adapter receives the PickViewModel and is attached again afterwards.
        mAdapter.pickViewModel = pickViewModel
        mRecyclerView.adapter = mAdapter

        // 真正的Picker主页面，图片点击的时候要有操作判断
        mRecyclerView.setOnItemClickListener { _, view, position, _, _, _ ->
            if (pickViewModel != null && pickViewModel!!.mPickMode == 0) {
                // Mode 0 is handled by onPhotoItemClick, which may finish the picker.
                return@setOnItemClickListener onPhotoItemClick(position)
            } else {
                // In the other modes, a child click opens the photo page in choice mode. It
                // carries the picker's capacity, current picks, picker type, duration limits and
                // focus position.
                if (view is CardLicenseChildItem) {
                    DefaultLogger.d(TAG, "picker item click")
                    val mediaId = mAdapter.getMediaId(position)
                    val groupPositionForChild = mAdapter.findGroupPositionForChild(position)
                    val mediaIds = mAdapter.getGroupChildIds(groupPositionForChild)
                    val initPosition = mediaIds.indexOf(mediaId)
                    val groupId = mAdapter.getGroupId(groupPositionForChild)
                    val groupChildrenSize = mAdapter.getGroupChildrenSize(groupPositionForChild)
                    val loadParams =
                        ImageLoadParams {
                            setKey_2(mAdapter.getMediaId(position))
                            setFilePath_2(mAdapter.getBindImagePath(position))
                            //进入微缩图大小
                            setTargetSize_2(Config.ThumbConfig.get().sMicroTargetSize)
                            //初始化位置
                            setInitPosition_2(initPosition)
                            setMimeType_2(mAdapter.getMimeType(position))
                            fromFace(false)
                            setFileLength_2(mAdapter.getFileSize(position))
                            setCreateTime_2(mAdapter.getMixedDateTime(position))
                            setLocation_2(mAdapter.getLocation(position))
                        }
                    val uri = GalleryContract.CardLicenseMedia.URI_CARD_LICENSE_DETAIL_MEDIA
                        .buildUpon().appendQueryParameter(
                            "card_license_id",
                            groupId.toString()
                        ).build()
                    // The photo page opens only when a PickViewModel exists. Child clicks report
                    // true either way.
                    pickViewModel?.let {
                        PhotoPageIntent.Builder(activity, InternalPhotoPageActivity::class.java)
                            .setAdapterView(mRecyclerView)
                            .setUri(uri)
                            .setOrderBy("alias_create_time DESC")
                            .setImageLoadParams(loadParams)
                            .setInitPosition(initPosition)
                            .setCount(groupChildrenSize)
                            .setIsInChoice(true)
                            .setEnterType(EnterTypeUtils.EnterType.FROM_PICK)
                            .setLimitForPicker(it.mCapacity)
                            .setCheckedItemsWhenPicker(it.resultList)
                            .setPickerType(it.mPickerType)
                            .setTimeLimitList(it.mDurationLimitList)
                            .setCurrentPos(it.focusPos)
                            .setTotalDurationLimit(it.totalDurationLimit)
                            .build()
                            .gotoPhotoPage()
                    }
                    return@setOnItemClickListener true
                }
            }
            true
        }
    }

    /**
     * 获取选中的数组
     */
    fun getSelectionArgs(selectedId: LongArray): Array<String>? {
        // Empty input gives null. Otherwise ids are de-duplicated in first-seen order and joined
        // into one argument, so [5, 3, 5] becomes ["5,3"].
        if (selectedId.isEmpty()) return null

        // 去重
        val selectionArgs = selectedId.map { it.toString() }.toSet()

        return arrayOf(selectionArgs.joinToString(","))
    }

    /**
     * 获取合并的排序字符串
     */
    @Throws(IOException::class)
    fun getSortOrder(selectedId: LongArray): String? {
        // Empty input gives an empty string. Ids are not de-duplicated here, so [5, 3, 5] gives
        // "INSTR 5,3,5".
        if (selectedId.isEmpty()) return ""
        val ids = selectedId.joinToString(",")
        return "INSTR $ids"
    }

    // 菜单状态管理
    fun enableOrDisableMenuItem(enable: Boolean) {
        // Does nothing outside action mode, because mActionMode is null then.
        mActionMode?.menu?.let { menu ->
            menu.findItem(R.id.action_share).isEnabled = enable
            menu.findItem(R.id.action_remove).isEnabled = enable
        }
    }

    /**
     * 按补偿区域重设列表内边距
     */
    override fun resetVerticalScapeView(rect: Rect?): Boolean {
        // Without a compat rect the padding stays as it is and true is still returned. Otherwise
        // each side adds the two rects, so a left of 10 plus an extra left of 4 gives a left
        // padding of 14.
        val extraRect = compatInsertViewRect ?: return true
        rect?.let {
            mRecyclerView.setPadding(
                it.left + extraRect.left,
                extraRect.top + it.top,
                it.right + extraRect.right,
                it.bottom + extraRect.bottom
            )
        }
        return true
    }

    /**
     * 获取ImageLoadParams参数
     */
    fun getImageLoadParams(position: Int, initPosition: Int): ImageLoadParams {
        // Reads every field from the flat adapter position, while initPosition is the index inside
        // the group. The favorite flag is set only when a media bean exists at that position.
        DefaultLogger.d(TAG, "position : ${position}")
        return ImageLoadParams {
            setKey(mAdapter.getMediaId(position))
            setFilePath(mAdapter.getBindImagePath(position))
            //进入微缩图大小
            setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
            setRegionRect(null)
            setMimeType(mAdapter.getMimeType(position))
            setSecretKey(null)
            setFileLength(mAdapter.getFileSize(position))
            setInitPosition(initPosition)
            setCreateTime(mAdapter.getMixedDateTime(position))
            setLocation(mAdapter.getLocation(position))
            mAdapter.getCardLicenseMediaViewBeanByPosition(position)?.let {
                setFavorite(it.isFavorite)
            }
        }
    }


    fun onCreateOptionsMenuInner(inflater: MenuInflater, menu: Menu): Boolean {

        // Inflates the toolbar menu whose items onOptionsItemSelected handles.
        inflater.inflate(R.menu.card_license_tab_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.more_menu) {
            // The anchor view comes from the miuix MenuItemImpl, which the cast assumes the more
            // item always is.
            val menuView = (item as MenuItemImpl).view
            showMoreActionPopupMenu(menuView)
            return true
        } else if (id == R.id.new_type_menu) {
            //新增
            val systemList = ArrayList<String>()
            // The names of active system types and custom types are passed to the create dialog
            // under key_system_list and key_custom_list.
            val customIdsList = ArrayList<String>()
            systemList.addAll(mAdapter.getActiveSystemCardLicense())
            customIdsList.addAll(mAdapter.getCustomCardLicense())
            val args = Bundle()
            args.putStringArrayList("key_system_list", systemList)
            args.putStringArrayList("key_custom_list", customIdsList)
            val fragment = CardLicenseCreateTypeDialogFragment.newInstance(args)
            // The listener set on this dialog instance does the same as this class's own create
            // callback: a non-canceled result goes to the picker with -1 as the id.
            fragment.setOnCreateDoneListener { string, cancel ->
                if (!cancel) {
                    pickPhotos(string, -1L)
                }

            }.showAllowingStateLoss(childFragmentManager, "CardLicenseCreateTypeDialogFragment")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showMoreActionPopupMenu(menuView: View) {
        // The same id string is used to add, delete and check the pinned entry below, so the three
        // stay consistent.
        val cardLicensePinnedId = "2147383643"

        val popupMenu = HyperPopupMenu(requireActivity(), menuView)
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_operation_close -> {
                    // Confirming the close dialog finishes this page.
                    CloseCardLicenseDialogFragment.newInstance().setCallBack {
                        finish()
                    }.show(mActivity as FragmentActivity)
                }

                R.id.menu_add_to_commonly_used -> {
                    val succeeded = PinnedOperationManager.getInstance().addPinnedOperation(
                        18,
                        -1L,
                        null,
                        cardLicensePinnedId,
                        null,
                        "-2147383643",
                        null
                    )
                    // The toast reports whether the pinned entry was added.
                    val text =
                        if (succeeded) ResourceUtils.getString(R.string.album_already_forced_common) else ResourceUtils.getString(
                            R.string.operation_failed
                        )
                    ToastUtils.makeText(GalleryApp.sGetAndroidContext(), text)
                }

                R.id.menu_delete_commonly_used -> {
                    if (PinnedOperationManager.getInstance().deletePinnedOperation(
                            cardLicensePinnedId,
                            18,
                            null
                        )
                    ) {
                        ToastUtils.makeText(
                            requireContext(),
                            ResourceUtils.getString(R.string.featured_remove_common_album)
                        )
                    } else {
                        ToastUtils.makeText(
                            requireContext(),
                            ResourceUtils.getString(R.string.operation_failed)
                        )
                    }
                }

                R.id.menu_operation_sort -> {
                    // The sort sheet reports completion through a SortOrderCallback built from
                    // this fragment.
                    goToCustomOrderDialog(activity, SortOrderCallback(this))
                }
            }
        }
        popupMenu.inflate(R.menu.card_license_more_menu)
        // Exactly one of add and delete is shown, depending on whether the entry is pinned now.
        if (PinnedOperationManager.isAlbumPinned(
                18,
                cardLicensePinnedId
            )
         ) {
            popupMenu.menu.findItem(R.id.menu_add_to_commonly_used).isVisible = false
        } else {
            popupMenu.menu.findItem(R.id.menu_delete_commonly_used).isVisible = false
        }
        val dataList = viewModel.getDataList()
        // There is nothing to reorder when the view model has no data, so sorting is hidden.
        if (dataList.isNullOrEmpty()) {
            popupMenu.menu.findItem(R.id.menu_operation_sort).isVisible = false
        }
        // The popup is told about the visibility changes before it is shown.
        popupMenu.notifyDataChanged()
        popupMenu.show()
    }

    /**
     * Stays false while an order sheet is open, so repeated taps cannot stack sheets. The sheet's
     * dismiss listener sets it back to true.
     */
    var isBottomSheetDismissed = true
    fun goToCustomOrderDialog(
        activity: FragmentActivity?,
        onCompleteCallBack: OnOrderCompletedCallBack
    ) {
        // A null activity or a sheet that is still open makes this a no-op.
        if (activity != null && isBottomSheetDismissed) {
            isBottomSheetDismissed = false
            val driveBottomSheet = CustomBottomSheetModel(activity)
            val driveOrderFragment = CardLicenseOrderFragment()
            driveOrderFragment.setBottomSheetModal(driveBottomSheet)
            driveOrderFragment.setCompleteCallBack(onCompleteCallBack)
            // The sheet starts from the adapter's current list of types in order.
            driveOrderFragment.setCustomOrderList(mAdapter.getOrderTypeList())
            driveBottomSheet.setFragment(driveOrderFragment, "DocumentAlbumOrderFragment", false)
            driveBottomSheet.behavior.isDraggable = false
            driveBottomSheet.setCanceledOnTouchOutside(false)
            driveBottomSheet.setDragHandleViewEnabled(false)
            driveBottomSheet.behavior.isFixedHeightRatioEnabled = false
            // 展开状态
            driveBottomSheet.behavior.state = 3

            driveBottomSheet.show()

            // The drag handle is disabled while the sheet is set up and shown, then enabled once
            // it is visible. The width limit is also applied after showing.
            driveBottomSheet.setDragHandleViewEnabled(true)
            driveBottomSheet.behavior.setBottomModeMaxWidth(ResourceUtils.getDimentionPixelsSize(R.dimen.bottom_sheet_dialog_max_width))
            // Dismissal notifies the callback, allows a new sheet and removes the hosted fragment.
            driveBottomSheet.setOnDismissListener {
                onCompleteCallBack.onDismiss()
                isBottomSheetDismissed = true
                driveBottomSheet.removeFragment()
            }
        }
    }

    /**
     * position is the group's layout position from the adapter callback. It is read again for each
     * action, so it must still point at the same group when an item is chosen.
     */
    fun showGroupMoreActionPopupMenu(menuView: View, position: Int) {
        val popupMenu = HyperPopupMenu(requireActivity(), menuView)
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_rename -> {
                    val systemList = ArrayList<String>()
                    val customIdsList = ArrayList<String>()
                    systemList.addAll(mAdapter.getActiveSystemCardLicense())
                    customIdsList.addAll(mAdapter.getCustomCardLicense())
                    val oldName = mAdapter.getGroupDisplayName(position)
                    val fragment =
                        CardLicenseRenameTypeDialogFragment.newInstance(
                            oldName,
                            mAdapter.getGroupId(position),
                            position,
                            systemList,
                            customIdsList
                        )
                    // The lambda's parameters shadow the outer position, so the rename uses the
                    // values the dialog reports.
                    fragment.setOnRenameDoneListener { position, id, newName ->
                        DefaultLogger.d(
                            TAG, "rename : " +
                                    "position is  $position, id is $id, newName is $newName"
                        )
                        viewModel.renameType(position, id, newName)
                    }.showAllowingStateLoss(
                        childFragmentManager,
                        "CardLicenseRenameTypeDialogFragment"
                    )
                    // Any action mode ends as soon as the rename dialog opens, not when the rename
                    // finishes.
                    if (isInActionMode()) {
                        mEditableWrapper?.stopActionMode()
                    }
                }

                R.id.menu_remove_type -> {
                    // The type is removed only on confirmation, and an open action mode ends at
                    // the same time.
                    DialogUtil.showConfirmAlertWithCancel(requireContext(), { dialog, which ->
                        viewModel.removeType(position, mAdapter.getGroupId(position))
                        if (isInActionMode()) {
                            mEditableWrapper?.stopActionMode()
                        }
                    },
                        { dialog, which ->
                            dialog.cancel()
                        },
                        getString(R.string.card_license_operation_remove_type_dialog_title),
                        getString(R.string.card_license_operation_remove_type_dialog_subtitle),
                        getString(R.string.delete),
                        R.string.cancel)
                }

                R.id.menu_add_images -> {
                    // Passing a null type with the group id makes pickPhotos record
                    // lastCardLicenseId, so the result adds images to this group.
                    pickPhotos(null, mAdapter.getGroupId(position))
                }

            }
        }
        popupMenu.inflate(R.menu.card_license_group_more_menu)
        // System types cannot be renamed, so the rename item is hidden for them.
        if (mAdapter.isSystemCardLicense(position)) {
            popupMenu.menu.findItem(R.id.menu_rename).isVisible = false
        }
        popupMenu.notifyDataChanged()
        popupMenu.show()

    }

    /**
     * Records exactly one pending target: a null type with a real id sets lastCardLicenseId, and a
     * type with -1 sets lastType. Any other mix leaves both as they were. Both picker cases launch
     * an image picker with no upper bound that returns ids, filters the listed MIME type and sends
     * source code 1031.
     */
    fun pickPhotos(type: String?, cardLicenseId: Long) {
        val intent = Intent(mActivity, PickGalleryActivity::class.java)
        if (type == null && cardLicenseId != -1L) {
            lastCardLicenseId = cardLicenseId
        } else if (cardLicenseId == -1L && type != null) {
            lastType = type
        }
        intent.type = "image/*"
        intent.putExtra("pick-upper-bound", -1)
        intent.putExtra("pick-need-id", true)
        intent.putExtra("extra_filter_media_type", sUnSupportImageMimeType)
        intent.putExtra("extra_from_type", 1031)
        myLauncher.launch(intent)

    }

    /**
     * Child moves that start at (0, 0) become a fade-in. The move is ended and reported finished
     * at once, the view is hidden, and after moveDuration it fades in through the add animation.
     * All other moves use the default animation.
     */
    class CustomItemAnimator : MiuiDefaultItemAnimator() {
        override fun animateMove(
            holder: RecyclerView.ViewHolder,
            fromX: Int,
            fromY: Int,
            toX: Int,
            toY: Int
        ): Boolean {
            return if (fromX == 0 && fromY == 0 && holder is CardLicenseDetailAdapter.ChildViewHolder) {
                endAnimation(holder)
                super.dispatchMoveFinished(holder)
                holder.itemView.alpha = 0f
                holder.itemView.postOnAnimationDelayed({
                    handleAddAnimate(holder)
                }, moveDuration)
                true
            } else {
                super.animateMove(holder, fromX, fromY, toX, toY)
            }
        }

        /**
         * Fades the view to full opacity over addDuration and reports add start and finish to the
         * animator. A cancel still restores full opacity. Clearing the listener at the end stops
         * the view's shared ViewPropertyAnimator from calling this listener again on a later
         * animation.
         */
        fun handleAddAnimate(holder: RecyclerView.ViewHolder) {
            endAnimation(holder)
            val view = holder.itemView
            val animate = view.animate()
            animate.cancel()
            animate.alpha(1.0f).setDuration(this.addDuration).setListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    this@CustomItemAnimator.dispatchAddStarting(holder)
                }

                override fun onAnimationCancel(animator: Animator) {
                    view.alpha = 1.0f
                }

                override fun onAnimationEnd(animator: Animator) {
                    view.alpha = 1.0f
                    animate.setListener(null)
                    this@CustomItemAnimator.dispatchAddFinished(holder)
                }
            }).start()
        }

    }

    /**
     * An inner class so it can read the fragment's mAdapter. It is created in onInflateView with a
     * 2-pixel divider.
     */
    inner class GroupLineDecoration(
        val dividerHeight: Int,
        val dividerColor: Int,
        val sideMargin: Int,
        val groupBottomSpacing: Int
    ) : RecyclerView.ItemDecoration() {

        private val paint = Paint()

        init {
            paint.color = dividerColor
            paint.style = Paint.Style.FILL
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Views without an adapter position, or with no item behind that position, get no
            // offsets.
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            val adapter = mAdapter
            val item = adapter.getItemAt(position) ?: return
            if (item is ExpandableFlatItem.Group) {
                // 仅对折叠组添加底部分隔线
                if (!item.isExpanded) {
                    // Only collapsed groups reserve dividerHeight below themselves, which is the
                    // strip onDraw paints into.
                    outRect.bottom = dividerHeight
                }
                // 判断上一个item是否为child
                if (position > 0 && adapter.getItemAt(position - 1) is ExpandableFlatItem.Child) {
                    // A group header after a child item, meaning after an expanded group's last
                    // child, gets groupBottomSpacing above it.
                    outRect.top = groupBottomSpacing
                }
            }
        }

        /**
         * Paints a line under each visible collapsed group, from child.bottom down by
         * dividerHeight. It is inset by the list padding plus sideMargin on both sides. drawnAlbum
         * keys on typeName, so two collapsed groups with the same name get only one line in a
         * pass.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            val drawnAlbum = mutableMapOf<String, Int>()
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION) continue
                val adapter = mAdapter
                val item = adapter.getItemAt(position)
                if (item is ExpandableFlatItem.Group && !item.isExpanded) {
                    val theme = drawnAlbum[item.typeName] ?: 0
                    if (theme < 1) {
                        val left = parent.paddingLeft + sideMargin.toFloat()
                        val right = parent.width - parent.paddingRight - sideMargin.toFloat()
                        val top = child.bottom.toFloat()
                        val bottom = top + dividerHeight
                        c.drawRect(left, top, right, bottom, paint)
                        drawnAlbum[item.typeName] = 1
                    }
                }
            }
        }
    }
}
