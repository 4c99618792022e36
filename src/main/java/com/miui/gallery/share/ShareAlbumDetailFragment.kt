/*
 * Shows one shared album as a header row above a timeline grid, kept current while the view
 * exists. onCreate turns the arguments into the album's flags and a Path, and onInflateView must
 * run after it because the adapter reads the baby flag and view mode. onViewInflated fills the
 * header, reads the album's media set off the main thread to resolve its server id, then starts
 * the share-info throttler and a provider observer. Each provider change runs loadMedia again,
 * which cancels the previous load, queries on IO, and then updates the grid, empty view and cover.
 * onDestroyView removes the observer and the throttler that onViewInflated set up.
 */
package com.miui.gallery.share

import android.app.Activity
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.ShareAlbumDetailAdapter
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloud.baby.BabyInfo
import com.miui.gallery.data.ClusteredList
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.model.dto.Album
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.share.tapshare.TapShareData
import com.miui.gallery.ui.AlbumBaseFragment
import com.miui.gallery.ui.InviteDialogFragment
import com.miui.gallery.ui.ShareAlbumDetailHeaderItem
import com.miui.gallery.ui.ShareAlbumRenameDialogFragment
import com.miui.gallery.ui.actionBar.BaseCommonActionBarHelper
import com.miui.gallery.ui.pictures.PictureViewMode
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.photoview.ItemViewInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The page of a shared album (one the user shares, one shared with the user, a family (home) album, or a baby
 * album): a header with the album's cover, name, the baby's age and who shares it (or the invite row), over the
 * album's media as a timeline grid by day ([ShareAlbumDetailAdapter]). A tap on a media opens the photo page on
 * the album's media; the owner renames the album from the menu. A share album just made (entered by create) first
 * asks whom to invite ([InviteDialogFragment]). The album's name and cover follow the share
 * tables ([ShareSyncThrottler]) and the media the gallery's changes while the page lives.
 */
class ShareAlbumDetailFragment : AlbumBaseFragment() {
    /**
     * Assigned in onInflateView, so code that touches it needs the view to have been built.
     */
    lateinit var adapter: ShareAlbumDetailAdapter
    @JvmField var mIsOtherShareAlbum = false
    @JvmField var mIsShareAlbum = false
    @JvmField var mIsHomeAlbum = false
    @JvmField var mIsTobeSharedAlbum = false
    @JvmField var mIsBabyAlbum = false
    /**
     * When true and a cover path was passed in, onDataLoaded keeps that cover instead of taking
     * the newest media.
     */
    @JvmField var mIsManualSetCover = false
    @JvmField var mCoverPath: String? = null
    /**
     * The last cover id seen from the share tables, so handleShareInfo only acts when the id
     * changes.
     */
    @JvmField var mCoverId: String? = null
    @JvmField var mViewMode: PictureViewMode = PictureViewMode.MICRO_THUMB
    @JvmField var mPath: Path? = null
    @JvmField var mRecyclerView: RecyclerView? = null
    @JvmField var mHeaderItem: ShareAlbumDetailHeaderItem? = null
    @JvmField var mActionBarHelper: ShareAlbumActionBarHelper? = null
    private var mEmptyView: View? = null
    /**
     * Exists only once a server id is known. The media observer uses it to query the share info
     * again.
     */
    private var mThrottler: ShareSyncThrottler? = null
    private var mMediaObserver: ContentObserver? = null
    /**
     * The load in flight, cancelled by the next loadMedia so an older, slower result cannot
     * overwrite a newer one.
     */
    private var mLoadJob: Job? = null
    /**
     * Attribute bits from the arguments: bit 0x2000 marks a shared album here, and isHiddenAlbum
     * reads bit 16.
     */
    private var mAttributes = 0L

    override fun getTAG(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing bundle is created here because the rename paths later write the new name into
        // the arguments.
        val args = arguments ?: Bundle().also { arguments = it }
        mAlbumId = args.getLong("album_id", -1L)
        mAlbumName = args.getString("album_name", "")
        mServerId = args.getString("album_server_id", "")
        mAttributes = args.getLong("attributes", 0L)
        mIsOtherShareAlbum = args.getBoolean("other_share_album", false) || ShareAlbumHelper.isOtherShareAlbumId(mAlbumId)
        mIsHomeAlbum = args.getBoolean("home_album", false)
        mIsTobeSharedAlbum = args.getBoolean("to_be_shared_album", false)
        // Any one of four tests marks the album shared. For example, attributes 0x2010 give 0x2010
        // and 0x2000 = 0x2000, which is not 0, so the album is shared even with every flag false.
        mIsShareAlbum = mIsOtherShareAlbum || args.getBoolean("owner_share_album", false) || Album.isShareAlbum(mAlbumId)
            || (mAttributes and ShareAlbumCacheManager.ATTRIBUTE_SHARED) != 0L
        // Either a baby_info text or a people_id makes this a baby album.
        mIsBabyAlbum = !TextUtils.isEmpty(args.getString("baby_info")) || !TextUtils.isEmpty(args.getString("people_id"))
        mCoverPath = args.getString("share_album_cover_path")
        mIsManualSetCover = args.getBoolean("extra_is_manual_set_cover", false)
        mPath = Path(mAlbumId, mIsOtherShareAlbum, mIsShareAlbum)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        mRootView = root
        // The root is passed only for layout params (attach is false). HeaderAdapter later
        // re-parents the header into the grid.
        val header = inflater.inflate(R.layout.share_album_detail_header_item, root, false) as ShareAlbumDetailHeaderItem
        mHeaderItem = header
        adapter = ShareAlbumDetailAdapter(requireActivity(), this, lifecycle)
        adapter.setIsBabyAlbum(mIsBabyAlbum)
        adapter.setViewMode(mViewMode)
        adapter.setOnItemClickListener { view, dataPosition -> onPhotoClick(view, dataPosition) }
        val headerAdapter = HeaderAdapter(header)
        val recyclerView = RecyclerView(context)
        recyclerView.id = R.id.recycler_view
        val layoutManager = GridLayoutManager(context, COLUMNS)
        val spans = adapter.getSpanSizeLookup(COLUMNS)
        // Position 0 is the header, spanning all 4 columns. Later positions shift back by one into
        // the media adapter, so position 5 gets the adapter's span for its item 4.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (position == 0) COLUMNS else spans.getSpanSize(position - 1)
        }
        recyclerView.layoutManager = layoutManager
        // The header adapter comes first, which is why the span lookup and ConcatAdapter positions
        // are offset by one.
        recyclerView.adapter = ConcatAdapter(headerAdapter, adapter)
        root.addView(recyclerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mRecyclerView = recyclerView
        // The empty text sits centred over the grid and stays hidden until onDataLoaded sees an
        // empty list.
        val empty = TextView(context)
        empty.id = R.id.empty_view
        empty.setText(R.string.album_detail_page_empty)
        empty.visibility = View.GONE
        root.addView(empty, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        mEmptyView = empty
        return root
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        val args = arguments
        val babyInfo = BabyInfo.fromJSON(args?.getString("baby_info"))
        // The header's name click opens the rename dialog only for the owner.
        adapter.setHeader(mCoverPath, babyInfo, mAlbumName, args?.getString("baby_sharer_info"), mHeaderItem,
            { if (isOwner()) showRenameDialog() }, true, mIsOtherShareAlbum)
        mHeaderItem?.setOnShareUserClickListener { trackClick("share_user") }
        mHeaderItem?.setOnAlbumInviteClickListener { trackClick("invite") }
        if (mIsBabyAlbum) {
            adapter.setAlbumId(mAlbumId)
            adapter.setPeopleServerId(args?.getString("people_id"))
            mHeaderItem?.resetLayoutSize()
        }
        // With no cover path yet, the header starts in its empty state.
        adapter.refreshEmptyHeaderView(TextUtils.isEmpty(mCoverPath))
        if (!TextUtils.isEmpty(mCoverPath)) {
            adapter.updateCoverByPath(mCoverPath)
        }
        actionBar?.title = mAlbumName
        initTopBar()
        val path = mPath ?: return
        // The invite dialog is offered only on a fresh start for the owner, not on recreation.
        // showInviteDialog also skips it when one is already showing.
        if (savedInstanceState == null && args?.getBoolean("enter_by_create", false) == true && isOwner()) {
            showInviteDialog(path)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The media set is read from the provider, so this runs on the IO dispatcher.
            val mediaSet = withContext(Dispatchers.IO) { path.mediaSet }
            // A media set with an album id hands the header to initialialHeaderShareInfo;
            // otherwise the header is set up from the arguments alone.
            if (mediaSet.albumId != null) {
                initialHeaderShareInfo(this@ShareAlbumDetailFragment, path, mediaSet)
            } else {
                // Not on the cloud yet (no server id): the header has no one to show.
                adapter.initHeaderShareInfo(arguments, mIsOtherShareAlbum, mAlbumName, mIsHomeAlbum,
                    mIsShareAlbum || mIsTobeSharedAlbum, path, null)
                trackView()
            }
            // A server id passed in the arguments wins. The media set's id is used only when the
            // arguments had none.
            if (!TextUtils.isEmpty(mediaSet.albumServerId) && mServerId.isNullOrEmpty()) {
                mServerId = mediaSet.albumServerId
            }
            // This runs after the server id is settled, because startShareInfoQuery does nothing
            // without one.
            startShareInfoQuery()
        }
        // The observer watches the whole provider authority with descendants, so any gallery
        // change reloads the media and re-queries share info. The isAdded and view check matters
        // because loadMedia uses viewLifecycleOwner, which throws when there is no view.
        mMediaObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                if (isAdded && getView() != null) {
                    loadMedia()
                    mThrottler?.triggerQuery(mServerId)
                }
            }
        }.also {
            requireContext().contentResolver.registerContentObserver(GalleryContract.AUTHORITY_URI, true, it)
        }
        // The first load, on entry to the page.
        loadMedia()
    }

    /**
     * The bar is clear over the header and takes its colour (and the dark icons) once the grid scrolls up past
     * the header's height.
     */
    private fun initTopBar() {
        // Without a miuix activity no helper is made, and refreshTopBar's call then does nothing.
        val activity = activity as? miuix.appcompat.app.AppCompatActivity ?: return
        val helper = ShareAlbumActionBarHelper(activity, BaseCommonActionBarHelper.ThemeConfig(
            androidx.core.content.ContextCompat.getColor(activity, R.color.action_bar_background)))
        mActionBarHelper = helper
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                refreshTopBar(recyclerView)
            }
        })
        // Applies the bar state for the grid's current scroll before any scroll event arrives.
        mRecyclerView?.let { refreshTopBar(it) }
    }

    private fun refreshTopBar(recyclerView: RecyclerView) {
        val offsetY = recyclerView.computeVerticalScrollOffset()
        val headerHeight = mHeaderItem?.height ?: 0
        // Opacity is scroll offset over header height, capped at 1. A 600 px header gives 0.5 at
        // 300 px and 1 at 900 px. Before the header is measured (height 0), any scroll gives 1 and
        // none gives 0.
        val alpha = if (headerHeight <= 0) (if (offsetY > 0) 1f else 0f) else minOf(1f, offsetY.toFloat() / headerHeight)
        mActionBarHelper?.refreshTopBar(alpha, offsetY, !TextUtils.isEmpty(mCoverPath))
    }

    /** Follows the album's name and cover in the share tables while the view lives. */
    private fun startShareInfoQuery() {
        // Without a server id mThrottler stays null, so the observer's triggerQuery call is
        // skipped.
        if (mServerId.isNullOrEmpty()) {
            return
        }
        val scope = viewLifecycleOwner.lifecycleScope
        // Bound to the view's lifecycle scope, so its queries end with the view.
        val throttler = ShareSyncThrottler(ShareSyncRepository(), scope)
        mThrottler = throttler
        scope.launch {
            // Null results are dropped. Every non-null result goes to ShareAlbumDataCollector for
            // this page.
            throttler.queryResults.filterNotNull().collect(ShareAlbumDataCollector(this@ShareAlbumDetailFragment))
        }
        throttler.triggerQuery(mServerId)
    }

    /** The album's media, newest first, read off the main thread and shown by the view mode's clusters. */
    fun loadMedia() {
        val context = context ?: return
        // Only the newest load may deliver its result.
        mLoadJob?.cancel()
        mLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) {
                val items = ArrayList<IRecord>()
                // The cursor is closed by use, and a null cursor leaves the list empty.
                context.contentResolver.query(getUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder())?.use { cursor: Cursor ->
                    while (cursor.moveToNext()) {
                        items.add(MediaCacheItem.fromMediaCursor(cursor))
                    }
                }
                ClusteredList(items)
            }
            // Runs back on the main thread: the adapter gets the clusters first, then the empty
            // view and cover follow.
            updateData(this@ShareAlbumDetailFragment, list)
            onDataLoaded(list)
        }
    }

    private fun onDataLoaded(list: List<IRecord>) {
        DefaultLogger.d(TAG, "album %d: %d media", mAlbumId, list.size)
        mEmptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        // The cover is recomputed unless a manual cover path is set. With path "x" and manual true
        // it is kept. With manual false it becomes the first media, or the restored default when
        // there is none.
        if (TextUtils.isEmpty(mCoverPath) || !mIsManualSetCover) {
            if (list.isEmpty()) {
                adapter.restoreCover()
            } else {
                adapter.bindCover(adapter.getMediaItem(0), mIsManualSetCover)
            }
            // The page's cover path follows whatever the adapter settled on.
            mCoverPath = adapter.coverPath
        }
        adapter.refreshEmptyHeaderView(list.isEmpty())
    }

    /** The album's media: an own album's in the gallery's media, a shared-with-me album's in the shared media. */
    fun getUri(): Uri = if (mIsOtherShareAlbum) GalleryContract.ShareImage.SHARE_URI else GalleryContract.Media.URI

    /** The shared media's rows lack the media URI's alias_create_time: their own one (mixedDateTime or dateTaken). */
    fun getProjection(): Array<String>? = if (mIsOtherShareAlbum) {
        // Every column, plus ShareImage's create-time expression renamed alias_create_time, so
        // cursor readers find the same column name on both URIs.
        arrayOf("*", InternalContract.ShareImage.ALIAS_CREATE_TIME + " AS alias_create_time")
    } else null

    fun getSelection(): String = "localGroupId = ?"

    /**
     * The localGroupId the rows carry comes from ShareAlbumHelper.getOriginalAlbumId applied to
     * the page's album id.
     */
    fun getSelectionArgs(): Array<String> = arrayOf(ShareAlbumHelper.getOriginalAlbumId(mAlbumId).toString())

    /**
     * _id breaks ties between equal times, so the order is stable. The photo page is given this
     * same order, which keeps grid positions and photo positions aligned.
     */
    fun getSortOrder(): String = if (mIsOtherShareAlbum) "dateTaken DESC, _id DESC" else "alias_create_time DESC, _id DESC"

    /** The share tables' name and cover of the album: the page shows them and the album cache keeps them. */
    fun handleShareInfo(data: ShareAlbumData) {
        if (!isAdded) {
            return
        }
        val name = data.albumName
        // Only a non-empty name that differs is applied. Writing it into the arguments lets a
        // recreated fragment start with the new name.
        if (!name.isNullOrEmpty() && name != mAlbumName) {
            mAlbumName = name
            arguments?.putString("album_name", name)
            adapter.setAlbumName(name, mIsHomeAlbum)
            actionBar?.title = name
            updateAlbumNameCache(this, name)
        }
        // Only a new cover id triggers the cover reset, which runs on the IO dispatcher.
        if (data.coverId != null && data.coverId != mCoverId) {
            mCoverId = data.coverId
            mCoverPath = data.coverPath
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { readyResetCoverPath(this@ShareAlbumDetailFragment) }
        }
    }

    /**
     * Ownership here means only that the album was not shared by someone else.
     */
    private fun isOwner(): Boolean = !mIsOtherShareAlbum

    /** A share album just made: whom to invite, friends or the family. */
    private fun showInviteDialog(path: Path) {
        // A dialog already present under the tag, for example after recreation, is not shown
        // again.
        if (childFragmentManager.findFragmentByTag(InviteDialogFragment::class.java.simpleName) != null) {
            return
        }
        val dialog = InviteDialogFragment()
        // The dialog gets a copy of the page's arguments plus the Path, leaving the page's own
        // bundle unchanged.
        dialog.arguments = Bundle(arguments ?: Bundle()).apply { putParcelable(InviteDialogFragment.argKey, path) }
        dialog.showAllowingStateLoss(childFragmentManager, InviteDialogFragment::class.java.simpleName)
        InviteDialogFragment.trackInviteDialogExpose(requireActivity(), mIsHomeAlbum)
    }

    private fun showRenameDialog() {
        // An empty name from the dialog changes nothing. Otherwise the name is applied as
        // handleShareInfo does.
        ShareAlbumRenameDialogFragment.newInstance(mAlbumId, mAlbumName, TAG, null) { _, albumName, _ ->
            if (!albumName.isNullOrEmpty()) {
                mAlbumName = albumName
                arguments?.putString("album_name", albumName)
                adapter.setAlbumName(albumName, mIsHomeAlbum)
                actionBar?.title = albumName
                updateAlbumNameCache(this, albumName)
            }
        }.showAllowingStateLoss(childFragmentManager, "ShareAlbumRenameDialogFragment")
    }

    /** Opens the photo page on the album's media at the tapped one. */
    private fun onPhotoClick(itemView: View, position: Int) {
        // A position with no media item opens nothing.
        val item = adapter.getMediaItem(position) ?: return
        val imageLoadParams = ImageLoadParams.Builder()
            .setKey_2(item.id)
            .setFilePath_2(item.filePath ?: item.thumbnail)
            .setInitPosition_2(position)
            .build()
        val infoList = ArrayList<ItemViewInfo>(1)
        infoList.add(ItemViewInfo.getImageInfo(0, 0, itemView, position))
        // The photo page re-runs the grid's own URI, selection and order, so the tapped position
        // points at the same media there.
        PhotoPageIntent.Builder(this, InternalPhotoPageActivity::class.java)
            .setAdapterView(mRecyclerView)
            .setUri(getUri())
            .setSelection(getSelection())
            .setSelectionArgs(getSelectionArgs())
            .setOrderBy(getSortOrder())
            .setAlbumId(mAlbumId)
            .setAlbumName(mAlbumName)
            .setUnfoldBurst(true)
            .setInitPosition(position)
            .setCount(adapter.dataCount)
            .setImageLoadParams(imageLoadParams)
            .setSpecialItemViewInfos(infoList)
            .build()
            .gotoPhotoPage()
    }

    @JvmOverloads
    fun trackView(from: String = "") {
        TrackController.trackView("403.100.0.1.28258", from)
    }

    private fun trackClick(what: String) {
        TrackController.trackClick("403.100.0.1.28259", what)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.album_detail_page_options, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Renaming is offered only to the owner of a non-family album. Hide and delete are never
        // offered on this page.
        menu.findItem(R.id.edit_album_name)?.isVisible = isOwner() && !mIsHomeAlbum
        menu.findItem(R.id.hide_album)?.isVisible = false
        menu.findItem(R.id.delete_album)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.edit_album_name && isOwner()) {
            showRenameDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The manage page (74) and the family members' page (73) may have changed who shares the album.
        if ((requestCode == 73 || requestCode == 74) && isAdded) {
            // The header reloads who shares the album whatever the result code is.
            adapter.updateHeader(mIsHomeAlbum, mIsShareAlbum || mIsTobeSharedAlbum)
            // The album was deleted on that page, so this page closes too.
            if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("share_album_deleted", false) == true) {
                finish()
            }
        }
    }

    /** A dialog that the host attaches; the page keeps nothing of it. */
    fun onAttachDialogFragment(fragment: Fragment) {
        DefaultLogger.d(TAG, "attach %s", fragment.javaClass.simpleName)
    }

    fun onFragmentProvideKeyboardShortcuts(data: List<KeyboardShortcutGroup>, menu: Menu?, deviceId: Int) {
        onProvideKeyboardShortcuts(data, menu, deviceId)
    }

    fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean = false

    /** Whether the album is hidden (attribute bit 16). */
    fun isHiddenAlbum(): Boolean = (mAttributes and 16L) != 0L

    /** Nothing is picked on this page, so a tap share has nothing to send. */
    fun getTapShareData(): TapShareData? = null

    override fun onDestroyView() {
        // Undoes what onViewInflated set up: the observer and the throttler's pending queries are
        // released with the view.
        mMediaObserver?.let { requireContext().contentResolver.unregisterContentObserver(it) }
        mMediaObserver = null
        mThrottler?.cancelPendingQueries()
        mThrottler = null
        super.onDestroyView()
    }

    /** The header item as the grid's first row. */
    private class HeaderAdapter(private val header: View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            (header.parent as? ViewGroup)?.removeView(header)
            header.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(header) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun getItemCount(): Int = 1

        override fun getItemViewType(position: Int): Int = HEADER_VIEW_TYPE
    }

    companion object {
        const val TAG = "ShareAlbumDetailFragment"
        private const val COLUMNS = 4
        private const val HEADER_VIEW_TYPE = 1000

        @JvmStatic
        fun newInstance(arguments: Bundle?): ShareAlbumDetailFragment {
            val fragment = ShareAlbumDetailFragment()
            // The caller's bundle is copied, so names written into the arguments later do not
            // reach it.
            fragment.arguments = arguments?.let { Bundle(it) } ?: Bundle()
            return fragment
        }
    }
}
