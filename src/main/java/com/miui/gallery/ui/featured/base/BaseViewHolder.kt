/*
 * Shared base for the featured page's row view holders, where each row has a title bar, a
 * horizontal child RecyclerView and a FrameLayout holding a per-type empty-state layout. A
 * subclass must call initNormalItemView before any other view method, because that call fills the
 * lateinit fields. After that, the row switches between showNormalView and the empty-state path
 * (initEmptyView, handleEmptyView, resetEmptyView), depending on whether it has content. For the
 * people-and-pets card, the ignored-people check runs on a background handler and the matching
 * empty layout is inflated back on the main handler, with currentEmptyLayoutId preventing repeat
 * inflation. Exposure tracking is driven by onVisible/onInvisible and a scroll listener: each idle
 * scroll posts a delayed scan that reports children at least 80% visible.
 */
package com.miui.gallery.ui.featured.base

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.people.PeopleFeatureDataManager
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.adapter.HorizontalChildAdapter
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.type.MultiItemType.CARD_LICENSE_HINT
import com.miui.gallery.ui.featured.type.MultiItemType.CREATION
import com.miui.gallery.ui.featured.type.MultiItemType.JOURNEY
import com.miui.gallery.ui.featured.type.MultiItemType.MORE
import com.miui.gallery.ui.featured.type.MultiItemType.PEOPLE_AND_PETS
import com.miui.gallery.ui.featured.type.MultiItemType.PHOTO_ALBUM
import com.miui.gallery.ui.featured.type.MultiItemType.STICKY
import com.miui.gallery.ui.featured.type.MultiItemType.TIME
import com.miui.gallery.ui.featured.type.MultiItemType.TODAY_OF_YEAR
import com.miui.gallery.ui.featured.utils.FeaturedMenuHelper
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.GridRightItemDecoration
import com.miui.gallery.ui.featured.view.HorizontalAlbumSpaceItemDecoration
import com.miui.gallery.ui.featured.view.HorizontalRecyclerView
import com.miui.gallery.ui.featured.view.HorizontalSpaceItemDecoration
import com.miui.gallery.ui.featured.view.PeopleAndPetSpaceItemDecoration
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.ui.featured.view.VerticalSpaceStickyDecoration
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.ViewUtils
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import java.util.HashMap

/**
 * T is the row's bound data type passed to bind. baseContext may be null or a non-Activity; the
 * empty-state methods then log and return early.
 */
abstract class BaseViewHolder<T>(private val baseContext: Context?, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val CHILD_ITEM_CACHE_SIZE = 12
    val FEATURE_CHILD_ITEM_PLAY_DELAY_TIME = 1000L

    /**
     * Read once at construction; the decorations below store this Boolean, so they keep this
     * direction for the holder's lifetime.
     */
    private val isRTL: Boolean = ViewUtils.isRtlLayout()
    /**
     * One spacing value feeds the decoration gaps, the title's start padding and the phone empty
     * layout's start margin.
     */
    val childColumnSpacing: Int = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing)

    /**
     * These lateinit views are assigned only in initNormalItemView; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var title: TextView
    lateinit var rightArrow: ImageView
    lateinit var recyclerView: HorizontalRecyclerView
    lateinit var mEmptyLayout: FrameLayout
    lateinit var mRootItemView: LinearLayout
    lateinit var titleLayout: ConstraintLayout
    val TAG: String = javaClass.simpleName
    /**
     * Set by setOnCreateAlbumListener and invoked only from the create_album button in the
     * PHOTO_ALBUM empty layouts.
     */
    private var onCreateAlbumListener: (() -> Unit)? = null
    /**
     * Resource id of the people-and-pets layout currently inflated into mEmptyLayout by
     * initFrameLayoutView, or 0 when none is.
     */
    private var currentEmptyLayoutId = 0

    /**
     * Each decoration is built once per holder from childColumnSpacing and isRTL.
     */
    val gridRightDecoration : GridRightItemDecoration = GridRightItemDecoration(childColumnSpacing,isRTL)
    val peopleAndPetsDecoration : PeopleAndPetSpaceItemDecoration = PeopleAndPetSpaceItemDecoration(childColumnSpacing,isRTL)
    val spaceItemDecoration : HorizontalSpaceItemDecoration = HorizontalSpaceItemDecoration(childColumnSpacing,isRTL)
    private val albumSpaceItemDecoration : HorizontalAlbumSpaceItemDecoration =HorizontalAlbumSpaceItemDecoration(childColumnSpacing,isRTL)

    val stickySpaceItemDecoration : VerticalSpaceStickyDecoration = VerticalSpaceStickyDecoration(childColumnSpacing,isRTL)

    /**
     * Milliseconds the child list must stay idle before exposure is reported; any other scroll
     * state cancels the pending report.
     */
    val FEATURE_CHILD_ITEM_EXPOSE_DELAY_TIME = 200L

    /**
     * Limits onVisible to one exposure report per visible period; onInvisible clears it.
     */
    private var exposed = false

    // 滑动停止后延迟上报子项曝光，滑动中取消上报
    private var onScrollListenerWithExpose: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // Removing before posting keeps at most one report pending, even when IDLE is
            // signalled several times in a row.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeCallbacks(exposedTask)
                recyclerView.postDelayed(exposedTask, FEATURE_CHILD_ITEM_EXPOSE_DELAY_TIME)
            } else {
                recyclerView.removeCallbacks(exposedTask)
            }
        }
    }

    /**
     * Held as one Runnable instance so removeCallbacks can match and cancel the task posted
     * earlier.
     */
    private val exposedTask = Runnable {
        trackChildItemExpose()
    }

    /**
     * Reports each visible child whose view passes isExposed and whose holder is a
     * HorizontalViewHolder. The count passed on is the number of attached child views, not the
     * adapter size.
     */
    fun trackGridLayoutChildItemExpose() {
        // The unchecked cast throws ClassCastException if the list uses a different layout
        // manager.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val firstItem = layoutManager.findFirstVisibleItemPosition()
        val lastItem = layoutManager.findLastVisibleItemPosition()

        val moduleLocation = FeaturedTrackUtils.getModuleLocation(this)

        // When nothing is visible, both positions are RecyclerView.NO_POSITION (-1). The loop then
        // runs once with -1, findViewByPosition returns null, and nothing is reported.
        for (i in firstItem..lastItem) {
            val v = layoutManager.findViewByPosition(i)
            if(v != null){
                val expose = isExposed(v)
                DefaultLogger.d(TAG,"type ${itemType().title} expose=${expose}")
                if(expose){
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                    if(viewHolder is HorizontalChildAdapter.HorizontalViewHolder){
                        viewHolder.childItem?.onVisible(moduleLocation, recyclerView.childCount, i)
                    }
                }
            }
        }
    }


    /**
     * Same scan as the grid version, for a LinearLayoutManager; this cast also accepts a
     * GridLayoutManager, which extends LinearLayoutManager.
     */
    fun trackLinearLayoutChildItemExpose() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstItem = layoutManager.findFirstVisibleItemPosition()
        val lastItem = layoutManager.findLastVisibleItemPosition()

        val moduleLocation = FeaturedTrackUtils.getModuleLocation(this)

        for (i in firstItem..lastItem) {
            val v = layoutManager.findViewByPosition(i)
            if(v != null){
                val expose = isExposed(v)
                DefaultLogger.d(TAG,"type ${itemType().title} expose=${expose}")
                if(expose){
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                    if(viewHolder is HorizontalChildAdapter.HorizontalViewHolder){
                        viewHolder.childItem?.onVisible(moduleLocation, recyclerView.childCount, i)
                    }
                }
            }
        }
    }

    /**
     * Each !! throws NullPointerException if the row layout lacks that id, so every row layout
     * used with this holder needs all six ids.
     */
    open fun initNormalItemView() {
        titleLayout = itemView.findViewById<ConstraintLayout>(R.id.title_layout)!!
        title = itemView.findViewById<TextView>(R.id.item_title)!!
        rightArrow = itemView.findViewById<ImageView>(R.id.right_arrow)!!
        recyclerView = itemView.findViewById<HorizontalRecyclerView>(R.id.item_recycler_view)!!
        mEmptyLayout = itemView.findViewById<FrameLayout>(R.id.empty_frameLayout)!!
        mRootItemView = itemView.findViewById<LinearLayout>(R.id.root_item_view)!!
    }

    /**
     * Defaults to TODAY_OF_YEAR, which onVisible ignores; the result selects the branches in
     * onVisible and isVisible and the module field of tracking events.
     */
    open fun itemType():MultiItemType{
        return TODAY_OF_YEAR
    }

    fun setOnCreateAlbumListener(listener: () -> Unit) {
        onCreateAlbumListener = listener
    }

    /**
     * Shows the title, arrow and list and hides the empty layout. For the MORE row under TalkBack,
     * the arrow is hidden and the title disabled; isPad is not read.
     */
    fun showNormalView(isPad: Boolean, itemType: MultiItemType, isTalkback: Boolean) {
        titleLayout.visibility = View.VISIBLE
        titleLayout.isEnabled = true
        rightArrow.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        mEmptyLayout.visibility = View.GONE
        if (itemType == MORE && isTalkback) {
            rightArrow.visibility = View.GONE
            titleLayout.isEnabled = false
        }
        // Replaces any delegate from an earlier call, with itemType and isTalkback captured now.
        // The node is announced as a Button, and the list and see-more phrases are joined with a
        // full-width comma only for non-MORE rows with TalkBack off.
        titleLayout.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = "android.widget.Button"
                if (itemType != MORE && !isTalkback) {
                    val description = BaseMiscUtil.join("，", host.contentDescription, ResourceUtils.getString(R.string.talkback_feature_album_list), ResourceUtils.getString(R.string.talkback_feature_click_to_see_more))
                    info.contentDescription = description
                }
            }
        })
        // Marks only the list and root views themselves as unimportant for accessibility; their
        // descendants are not hidden by this flag.
        if (isTalkback) {
            recyclerView.setImportantForAccessibility(ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
            mRootItemView.setImportantForAccessibility(ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        }
    }

    /**
     * Assumes the parent supplies MarginLayoutParams, or the cast throws. Reassigning layoutParams
     * requests a new layout so the margin takes effect.
     */
    fun updateRecycleViewBottomMargin(margin: Int) {
        val layoutParams = recyclerView.layoutParams
        val itemLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        itemLayoutParams.bottomMargin = margin
        recyclerView.layoutParams = itemLayoutParams
    }

    /**
     * 初始化标题的paddingStart和paddingEnd，paddingEnd需要区分手机、pad和折叠屏内屏
     */
    fun setTitlePadding(isPad: Boolean, type: Int) {
        // Start padding is the base title dimen plus childColumnSpacing, end padding comes from
        // getBasePaddingEnd, and top and bottom padding are kept; type is not read.
        val specialMax = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_type_item_title_padding_left) + childColumnSpacing
        val basePaddingEnd = getBasePaddingEnd(isPad)
        titleLayout.setPadding(specialMax, titleLayout.paddingTop, basePaddingEnd, titleLayout.paddingBottom)
    }

    /**
     * Priority is the pad dimen when isPad is set, then the fold-inner-screen dimen, then the
     * phone default; so isPad wins even on a fold inner screen.
     */
    fun getBasePaddingEnd(isPad: Boolean): Int {
        var basePaddingId = R.dimen.featured_type_item_title_padding_right
        if (isPad) {
            basePaddingId = R.dimen.featured_type_item_title_padding_right_pad
        } else if (BaseBuildUtil.isFoldInternalScreen()) {
            basePaddingId = R.dimen.featured_type_item_title_padding_right_flod
        }
        return ResourceUtils.getDimentionPixelsSize(basePaddingId)
    }

    fun resetEmptyView(type: Int) {
        // Only people-and-pets has a state-dependent empty layout, and only an Activity context
        // can inflate it through initFrameLayoutView.
        if (type == PEOPLE_AND_PETS.type && baseContext != null && baseContext is Activity) {
            initPeopleAndPetEmptyView()
        }
    }

    /**
     * 人物相册不同状态空状态UI刷新
     */
    fun initPeopleAndPetEmptyView() {
        // The ignored-people lookup runs on the featured UI handler, then control hops to the main
        // handler because inflation and listener setup touch views.
        ThreadManager.getFeaturedUIHandler().post {
            val hasIgnorePeople = PeopleFeatureDataManager.hasIgnoredPeople(baseContext)
            ThreadManager.getMainHandler().post {
                initFrameLayoutView(hasIgnorePeople)
                if(hasIgnorePeople){
                    initIgnoreFaceView()
                }
            }
        }
    }

    /**
     * Picks the people-and-pets empty layout from NC mode and the ignored-people flag, and
     * inflates it only when it differs from the one already shown.
     */
    fun initFrameLayoutView(hasIgnorePeople: Boolean) {
        if (baseContext == null) {
            DefaultLogger.e(TAG, "Context is null")
            return
        }
        if (mEmptyLayout == null) {
            DefaultLogger.e(TAG, "mEmptyLayout is null")
            return
        }
        val activity = baseContext
        if (activity !is Activity) {
            DefaultLogger.e(TAG, "baseContext not is Activity")
            return
        }
        // NC mode decides the pad layout here, independent of any isPad flag passed to the other
        // methods.
        val isPad = FragmentJumpUtil.isNCMode(activity)
        // Two flags choose one of four layouts. For example, pad with ignored people gives the pad
        // ignore-faces layout, and phone without ignored people gives the plain phone layout.
        val newLayoutId = if (isPad && hasIgnorePeople) {
            R.layout.featured_people_pets_pad_ignore_faces_empty_item
        }else if(isPad) {
            R.layout.featured_people_pets_pad_empty_item
        }else if(hasIgnorePeople){
            R.layout.featured_people_pets_phone_ignore_faces_empty_item
        }else {
            R.layout.featured_people_pets_phone_empty_item
        }

        // currentEmptyLayoutId starts at 0, which no layout resource uses, so the first call
        // always inflates; later calls inflate only when the pad or ignored-people state picks a
        // different layout, or after initEmptyView has cleared the views and reset it to 0.
        if (currentEmptyLayoutId == newLayoutId) {
            DefaultLogger.d(TAG, "EmptyView is same for last")
            return
        }
        DefaultLogger.d(TAG, "EmptyView changed from $currentEmptyLayoutId to $newLayoutId")
        mEmptyLayout.removeAllViews()
        LayoutInflater.from(activity).inflate(newLayoutId, mEmptyLayout,true)
        currentEmptyLayoutId = newLayoutId
        // Must follow inflation, because it looks up R.id.content inside the newly inflated
        // layout.
        adjustContentMarginIfNeeded(isPad)
    }

    /**
     * 展示人物忽略脸提示
     */
    fun initIgnoreFaceView(){
        // Wires the ignore_faces link in the current people layout; if the inflated layout has no
        // such view, it logs and returns without a listener.
        if (baseContext == null) {
            DefaultLogger.e(TAG, "Context is null")
            return
        }
        if (mEmptyLayout == null) {
            DefaultLogger.e(TAG, "mEmptyLayout is null")
            return
        }

        val ignoreFaces: TextView? = mEmptyLayout.findViewById<TextView>(R.id.ignore_faces)
        if(ignoreFaces == null){
            DefaultLogger.e(TAG, "ignoreFaces is null")
            return
        }

        FolmeUtil.setDefaultTouchAnim(ignoreFaces, null, false, true, true)
        // The click opens the ignored-people page and records the card click. position is read
        // when the click happens, not when the listener is set.
        ignoreFaces.setOnClickListener{
            DefaultLogger.d(TAG, "on click, type:PEOPLE_AND_PETS")

            IntentUtil.gotoIgnorePeopleAlbumPage(baseContext)
            FeaturedTrackUtils.trackFeaturedCardClick(
                "403.131.4.1.37854",
                PEOPLE_AND_PETS.title,
                position, "弱展示",
                "查看已忽略人物", "查看已忽略人物", "查看已忽略人物",0,0)
        }
    }


    /**
     * Clears mEmptyLayout and resets currentEmptyLayoutId to 0, so the next initFrameLayoutView
     * always inflates. The layout is left hidden for handleEmptyView to show, and every type
     * except people-and-pets is inflated synchronously.
     */
    fun initEmptyView(type: Int, isPad: Boolean) {
        if (baseContext == null) {
            DefaultLogger.e(TAG, "Context is null")
            return
        }
        mEmptyLayout.visibility = View.GONE
        mEmptyLayout.removeAllViews()
        currentEmptyLayoutId = 0
        if (type == PEOPLE_AND_PETS.type) {
            // This inflation is posted, so the phone margins and content adjustment below run
            // before the people layout exists; initFrameLayoutView reapplies the content margin
            // after inflating.
            initPeopleAndPetEmptyView()
        } else if (type == JOURNEY.type) {
            if (isPad) {
                LayoutInflater.from(baseContext).inflate(R.layout.featured_journey_pad_empty_item, mEmptyLayout, true)
            } else {
                LayoutInflater.from(baseContext).inflate(R.layout.featured_journey_phone_empty_item, mEmptyLayout, true)
            }

            val albumMap = mEmptyLayout?.findViewById<TextView>(R.id.album_map)
            // Global builds hide the map-album shortcut; other builds show it.
            if (BuildUtil.isGlobal()) {
                albumMap?.visibility = View.GONE
            } else {
                albumMap?.visibility = View.VISIBLE
            }
            FolmeUtil.setDefaultTouchAnim(albumMap, null, false, true, true)
            // The click opens the map album directly and records the card click with the holder's
            // position at click time.
            albumMap?.setOnClickListener {
                baseContext?.also { context ->
                    IntentUtil.goToMapAlbumDirectly(context)
                    FeaturedTrackUtils.trackFeaturedCardClick(
                        "403.131.2.1.37852",
                        JOURNEY.title,
                        position, "弱展示",
                        "点击地图相册", "点击地图相册", "未知", 0, 0)
                }
            }
        } else if (type == TIME.type) {
            if (isPad) {
                LayoutInflater.from(baseContext).inflate(R.layout.featured_time_pad_empty_item, mEmptyLayout, true)
            } else {
                LayoutInflater.from(baseContext).inflate(R.layout.featured_time_phone_empty_item, mEmptyLayout, true)
            }
        } else if (type == STICKY.type) {
            LayoutInflater.from(baseContext).inflate(R.layout.featured_sticky_phone_empty_item, mEmptyLayout, true)
        } else if (type == PHOTO_ALBUM.type) {
            if (isPad) {
                LayoutInflater.from(baseContext).inflate(R.layout.feature_album_pad_empty_item, mEmptyLayout, true)
            } else {
                LayoutInflater.from(baseContext).inflate(R.layout.featured_album_phone_empty_item, mEmptyLayout, true)
            }
            // Only the PHOTO_ALBUM layouts wire a create button; a click does nothing if no
            // onCreateAlbumListener has been set.
            mEmptyLayout?.findViewById<TextView>(R.id.create_album)?.apply {
                DefaultLogger.d(TAG, "setOnClickListener, type:PHOTO_ALBUM")
                setOnClickListener {
                    DefaultLogger.d(TAG, "on click, type:PHOTO_ALBUM")
                    onCreateAlbumListener?.invoke()
                }
            }
        }
        // On phone, the start margin equals childColumnSpacing and the end margin is the policy's
        // extraPaddingDp converted to pixels; pad layouts keep their XML margins.
        if (!isPad) {
            val marginLayoutParams = mEmptyLayout.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.marginStart = childColumnSpacing
            marginLayoutParams.marginEnd = CommonUtil.dpToPx(FeaturedFragment.policy.extraPaddingDp)

            mEmptyLayout.layoutParams = marginLayoutParams
        }
        adjustContentMarginIfNeeded(isPad)
        setTitlePadding(isPad, type)
    }

    /**
     * For the five content cards, noContent true hides the title, list and empty layout entirely,
     * while false shows the title with the empty layout in place of the list. The other four types
     * hide all three regardless of noContent.
     */
    fun handleEmptyView(itemType: MultiItemType, noContent: Boolean) {
        when (itemType) {
            PEOPLE_AND_PETS, JOURNEY, PHOTO_ALBUM, STICKY, TIME -> {
                if (noContent) {
                    mEmptyLayout.visibility = View.GONE
                    titleLayout.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                } else {
                    titleLayout.visibility = View.VISIBLE
                    rightArrow.visibility = View.GONE
                    titleLayout.isEnabled = false
                    // The title is disabled but kept focusable, so accessibility services can
                    // still land on it.
                    titleLayout.focusable = View.FOCUSABLE
                    mEmptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    titleLayout.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
                        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                            super.onInitializeAccessibilityNodeInfo(host, info)
                            info.className = "android.widget.Button"
                            info.contentDescription = BaseMiscUtil.join("，", host.contentDescription, ResourceUtils.getString(R.string.talkback_feature_album_list), ResourceUtils.getString(R.string.talkback_feature_click_to_see_more))
                            // ACTION_CLICK is advertised explicitly and routed to performClick,
                            // which runs the title's click listener from initItemHeadClickListener
                            // even though the view is disabled.
                            info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                        }

                        override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                                host.performClick()
                                return true
                            }
                            return super.performAccessibilityAction(host, action, args)
                        }
                    })
                    // Re-queries the ignored-people state each time the empty state is shown; for
                    // the other types resetEmptyView does nothing.
                    resetEmptyView(itemType.type)
                }
            }
            TODAY_OF_YEAR, CARD_LICENSE_HINT, CREATION, MORE -> {
                titleLayout.visibility = View.GONE
                recyclerView.visibility = View.GONE
                mEmptyLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Only on pad with fixed font size. It changes the content view's top margin in place, and
     * does nothing when the current empty layout has no R.id.content.
     */
    fun adjustContentMarginIfNeeded(isPad: Boolean) {
        if (isPad && baseContext != null && FeaturedUiUtils.isFixedFontSize(baseContext)) {
            val content: LinearLayout? = mEmptyLayout?.findViewById<LinearLayout>(R.id.content)
            val layoutParams: ViewGroup.LayoutParams? = content?.getLayoutParams()
            var marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_empty_text_margin_top_land)
            }
        }
    }

    fun initItemHeadClickListener(
        onClickListener: RecyclerViewClickListener?, itemType: MultiItemType,
        pos: Int,
    ) {
        // Sends a focus-cleared accessibility event, then forwards the click with the item type
        // and the pos captured when this listener was set.
        titleLayout.setOnClickListener { view ->
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
            onClickListener?.onTypeItemHeadClick(itemType, pos)
        }
    }

    /**
     * The when has no else branch, so it must cover every MultiItemType entry. PEOPLE_AND_PETS
     * uses its own title field; the other types read string resources.
     */
    fun getItemTitleByType(itemType: MultiItemType): String {
        return when (itemType) {
            PEOPLE_AND_PETS -> itemType.title
            JOURNEY -> ResourceUtils.getString(R.string.journey)
            PHOTO_ALBUM -> ResourceUtils.getString(R.string.album_page_label)
            STICKY -> ResourceUtils.getString(R.string.gallery_common)
            TIME -> ResourceUtils.getString(R.string.assistant_page_label)
            TODAY_OF_YEAR -> ResourceUtils.getString(R.string.today_of_year)
            CARD_LICENSE_HINT -> ""
            CREATION -> ResourceUtils.getString(R.string.operation_produce)
            MORE -> ResourceUtils.getString(R.string.more)
        }
    }

    //校验资源能否播放
    fun checkCanPlay(): Boolean {
        // Playback is allowed only while no featured menu is showing.
        return !FeaturedMenuHelper.isMenuShowing()
    }

    //人物是否含有相册组
    fun isPeopleHasGroup(childDataItems: List<BaseChildItemData>): Boolean {
        // Only the first item decides the result. It returns false when BaseMiscUtil.isValid
        // rejects the list or the first item is not a PeopleAndPetsItemData.
        if (!BaseMiscUtil.isValid(childDataItems)) {
            return false;
        }
        val data = childDataItems[0] as? PeopleAndPetsItemData
        data?.let {
            return it.isAlbumGroups
        }?:return false
    }


    fun refreshPos(pos:Int){
        // Posted to run after pending layout; the bound is the adapter item count.
        recyclerView.post {
            if((recyclerView.adapter?.itemCount ?: 0) > pos){
                recyclerView.scrollToPosition(pos)
            }
        }
    }

    /**
     * Empty default; position is the row position supplied by the caller, separate from the
     * holder's own adapter position.
     */
    open fun bind(type: Int,
                  data: T,
                  defaultDesensitization: Boolean,
                  isPad: Boolean,
                  isTalkback: Boolean,
                  position: Int) {
    }

    /**
     * Focus hooks default to no focus request and no-op callbacks.
     */
    open fun isNeedRequestFocus(): Boolean {
        return false
    }

    open fun onGainFocus() {
    }

    open fun onLoseFocus() {
    }

    /**
     * 卡片是否展现
     */
    open fun onVisible(forceExpose: Boolean){
        // Every call adds the scroll listener. With child data, the scan is posted; empty cards
        // send a single empty-state event instead. JOURNEY and PHOTO_ALBUM share
        // trackJourneyEmptyExpose, and forceExpose skips the once-per-visible-period check.
        DefaultLogger.d(TAG,"type ${itemType().title} onVisible forceExpose=${forceExpose}")
        // If initNormalItemView has not run, nothing is tracked and exposed is left unchanged.
        if(this::recyclerView.isInitialized && recyclerView != null){
            recyclerView.addOnScrollListener(onScrollListenerWithExpose)
            if(forceExpose || !exposed){
                exposed = true
                when(itemType()){
                    PEOPLE_AND_PETS -> if(BaseMiscUtil.isValid(getChildDataItems())) postTrackExpose() else trackEmptyExpose()
                    JOURNEY -> if(BaseMiscUtil.isValid(getChildDataItems())) postTrackExpose() else trackJourneyEmptyExpose()
                    PHOTO_ALBUM -> if(BaseMiscUtil.isValid(getChildDataItems())) postTrackExpose() else trackJourneyEmptyExpose()
                    STICKY -> if(BaseMiscUtil.isValid(getChildDataItems())) postTrackExpose() else trackEmptyExpose()
                    TIME -> if(BaseMiscUtil.isValid(getChildDataItems())) postTrackExpose() else trackTimeEmptyExpose()
                    CREATION -> trackCreationExpose()
                    MORE -> trackMoreExpose()
                    else -> {}
                }
            }
        }
    }
     fun postTrackExpose(){
        // Posting runs the scan on a later main-loop pass instead of inside the visibility
        // callback.
        recyclerView.post { trackChildItemExpose() }
     }

    /**
     * 卡片是否隐藏
     */
    open fun onInvisible(){
        // Clearing exposed lets the next onVisible report again, and removing the listener stops
        // idle scrolls from scheduling new reports while the card is hidden.
        DefaultLogger.d(TAG,"type ${itemType().title} onInvisible")
        exposed = false
        if (this::recyclerView.isInitialized && recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListenerWithExpose)
        }
    }

    open fun trackChildItemExpose(){
        // Chooses the scan by layout manager type; with no layout manager nothing is reported.
        if(recyclerView == null || recyclerView.layoutManager == null ){
        }else if(recyclerView.layoutManager is LinearLayoutManager){
            trackLinearLayoutChildItemExpose()
        }else if(recyclerView.layoutManager is GridLayoutManager){
            trackGridLayoutChildItemExpose()
        }else{
            DefaultLogger.d(TAG,"type ${itemType().title}  trackChildItemExpose no work")
        }
    }

    open  fun getChildDataItems():List<BaseChildItemData>?{
        // Defaults to an empty list, which makes isVisible return false for a STICKY card.
        return emptyList()
    }

    // 可见宽度占比不低于80%视为曝光
    open  fun isExposed(view: View): Boolean {
        // getGlobalVisibleRect fills rect with the on-screen part of the view. For example, a
        // 300px-wide child with 250px showing gives 0.83 and counts, while 230px gives 0.77 and
        // does not. Only width is compared, not height.
        val rect = Rect()
        val localVisible = view.getGlobalVisibleRect(rect)

        val realPercentW = rect.width().toDouble() / view.measuredWidth.toDouble()
        return localVisible && realPercentW >= 0.8
    }

     open  fun isVisible():Boolean{
           // Only STICKY depends on data: it is visible when its child list is non-null and
           // non-empty, and every other type is always visible.
           when(itemType()){
               STICKY->{
                   val data = getChildDataItems()
                   return data != null && !data.isEmpty()
               }
               else-> return true
           }
    }

    /**
     * Adds up the datas sizes of CreationItemData children. For example, children with 3 and 2
     * entries give 5, reported as both count and album_num, along with the card's binding
     * position.
     */
    fun trackCreationExpose() {
        val itemType = itemType()
        val params: HashMap<String, Any> = HashMap<String, Any>(4 ,1f)
        params.put("tip", FeaturedTrackUtils.getCardTip(itemType))
        params.put("module", itemType.title)
        params.put("module_location", FeaturedTrackUtils.getModuleLocation(this))
        params.put("album_location", bindingAdapterPosition)
        var count = 0
           getChildDataItems()?.takeIf { !it.isNullOrEmpty() }?.forEach{  child ->
            if (child is CreationItemData) {
                if (!child.datas.isNullOrEmpty()) {
                    count += child.datas.size
                }
            }
        }
        params.put("count", count)
        params.put("album_num", count)
        FeaturedTrackUtils.trackExpose(params)
    }

    /**
     * Same event as trackCreationExpose, but it counts the entries of MoreItemData.data.
     */
    fun trackMoreExpose() {
        val itemType = itemType()
        val params: HashMap<String, Any> = HashMap<String, Any>(4,1f)
        params.put("tip", FeaturedTrackUtils.getCardTip(itemType))
        params.put("module", itemType.title)
        params.put("module_location", FeaturedTrackUtils.getModuleLocation(this))
        params.put("album_location", bindingAdapterPosition)
        var count = 0
        getChildDataItems()?.takeIf{!it.isNullOrEmpty()}?.forEach{ childItemData ->
            if (childItemData is MoreItemData) {
                if (!childItemData.data.isNullOrEmpty()) {
                    count += childItemData.data.size
                }
            }
        }
        params.put("count", count)
        params.put("album_num", count)
        FeaturedTrackUtils.trackExpose(params)
    }


    /**
     * Empty-state event with album_num 0 and no album_name; onVisible sends it for both JOURNEY
     * and PHOTO_ALBUM.
     */
    fun trackJourneyEmptyExpose() {
        val itemType = itemType()
        val params: HashMap<String, Any> = HashMap<String, Any>(4, 1f)
        params.put("tip", FeaturedTrackUtils.getCardTip(itemType))
        params.put("module", itemType.title)
        params.put("module_location", FeaturedTrackUtils.getModuleLocation(this))
        params.put("album_num", 0)
        params.put("album_status", "空白")
        FeaturedTrackUtils.trackExpose(params)
    }

    /**
     * Empty TIME event; it carries album_name like trackEmptyExpose but with a different
     * album_status string.
     */
    fun trackTimeEmptyExpose() {
        val itemType = itemType()
        val params: HashMap<String, Any> = HashMap<String, Any>(8,1f)
        params.put("tip", FeaturedTrackUtils.getCardTip(itemType))
        params.put("module", itemType.title)
        params.put("module_location", FeaturedTrackUtils.getModuleLocation(this))
        params.put("album_name", itemType.title)
        params.put("album_num", 0)
        params.put("album_status", "正常")
        FeaturedTrackUtils.trackExpose(params)
    }

    /**
     * Empty-state event for PEOPLE_AND_PETS and STICKY, with the type title as album_name and
     * album_num 0.
     */
    fun trackEmptyExpose() {
        val itemType = itemType()
        val params = HashMap<String, Any>(8,1f)
        params["tip"] = FeaturedTrackUtils.getCardTip(itemType)
        params["module"] = itemType.title
        params["module_location"] = FeaturedTrackUtils.getModuleLocation(this)
        params["album_name"] = itemType.title
        params["album_num"] = 0
        params["album_status"] = "空白"
        FeaturedTrackUtils.trackExpose(params)
    }

    /**
     * Returns null when the item view's parent is not a RecyclerView, for example while the view
     * is detached.
     */
    fun getParentRecyclerView(): GalleryRecyclerView? {
        if (itemView.parent is RecyclerView) {
            return itemView.parent as GalleryRecyclerView
        }
        return null
    }

    /**
     * Default limit is 10. On phone layouts, PHOTO_ALBUM drops to 6, and to 4 on a pad device in
     * multi-window with TalkBack off. PEOPLE_AND_PETS rises to 15 with TalkBack, and STICKY is 14
     * with TalkBack or 8 without.
     */
    fun getDataLimit(type: MultiItemType, isPad: Boolean, isTalkBackOpened: Boolean): Int {
        var limit = 10
        if (type === PHOTO_ALBUM && !isPad) {
            limit = 6
            if (BaseBuildUtil.isPad()) {
                val activity = baseContext as Activity?
                if (activity != null && activity.isInMultiWindowMode) {
                    if (!isTalkBackOpened) {
                        limit = 4
                    }
                }
            }
        } else if (type === PEOPLE_AND_PETS && !isPad) {
            if (isTalkBackOpened) limit = 15
        } else if (type === STICKY && !isPad) {
            limit = if (isTalkBackOpened) 14 else 8
        }
        return limit
    }
}
