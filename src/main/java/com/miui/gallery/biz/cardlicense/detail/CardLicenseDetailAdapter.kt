/*
 * Shows groups and their children as one flat RecyclerView list. Group rows are header rows with
 * an expand arrow and a more button, and child rows are thumbnail cells. updateData filters the
 * new list when isFromPicker is set, diffs it against dataList with ExpandableFlatItemDiffCallback
 * and then dispatches the updates. setData swaps the list without notifying. The position-based
 * getters all read dataList, so their positions match only the list last handed in. In picker
 * mode, each child's check state is read from pickViewModel through genPickItem, and toggles are
 * reported through childCheckChangedListener.
 */
package com.miui.gallery.biz.cardlicense.detail

import android.content.res.Resources
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miui.gallery.R
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseMediaViewBean
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseOrderType
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger
import miuix.animation.Folme
import miuix.animation.property.ViewProperty

/**
 * mColumns divides the screen width in ChildViewHolder.bind, so it must be nonzero, or integer
 * division throws ArithmeticException. onGroupClick receives the group's adapter position at click
 * time, its cardLicenseId and the group's isExpanded value as it stood before the click.
 */
class CardLicenseDetailAdapter(
    private val onGroupClick: (position: Int, cardLicenseId: Long, isExpanded: Boolean) -> Unit,
    private val onMoreButtonClick: (view: View, position: Int) -> Unit,
    private val mColumns: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * findGroupPositionForChild walks backwards from a child to the nearest Group, so it relies on
     * every child coming after its own group in this list.
     */
    private val dataList = mutableListOf<ExpandableFlatItem>()
    var isInChoiceMode: Boolean = false
    var isFromPicker = false
    var pickViewModel: PickViewModel? = null
    var childCheckChangedListener: OnChildCheckChangedListener? = null

    /**
     * 使用 DiffUtil 计算数据差异并更新列表
     * @param newList 新的显示列表
     */
    fun updateData(newList: List<ExpandableFlatItem>) {
        // 如果来自 picker 界面，则排除没有 child 的 group
        val list = if (isFromPicker) {
            // Only empty groups are dropped; children are kept. For example, [G1(no children), G2,
            // C] becomes [G2, C].
            newList.filter { !(it is ExpandableFlatItem.Group && it.children.isEmpty()) }
        } else {
            newList
        }
        // The diff must run before dataList is cleared. calculateDiff reads the old list by
        // reference, and clearing it first would diff an empty list.
        val diffResult = DiffUtil.calculateDiff(ExpandableFlatItemDiffCallback(dataList, list))
        dataList.clear()
        dataList.addAll(list)
        // Updates are dispatched only after the swap, so the rebinds they trigger read the new
        // items.
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * 直接设置数据，不计算差异也不通知更新
     * @param newList 新的显示列表
     */
    fun setData(newList: List<ExpandableFlatItem>) {
        // The picker filter is not applied here, and nothing is notified, so the caller must
        // refresh the view to match.
        dataList.clear()
        dataList.addAll(newList)
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is ExpandableFlatItem.Group -> VIEW_TYPE_GROUP
            is ExpandableFlatItem.Child -> VIEW_TYPE_CHILD
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_GROUP -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_license_album_group, parent, false)
                GroupViewHolder(view)
            }

            // Child rows are built in code as CardLicenseChildItem rather than inflated from a
            // layout.
            VIEW_TYPE_CHILD -> ChildViewHolder(CardLicenseChildItem(parent.context))
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A partial bind only refreshes the pick check state, and only when the first payload is a
        // Boolean; any other payload is ignored. Because getChangePayload is not overridden,
        // DiffUtil changes arrive with no payload and take the full bind path.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = dataList[position]
            if (holder is ChildViewHolder && item is ExpandableFlatItem.Child) {
                if (payloads[0] as? Boolean != null && this.isFromPicker) {
                    // If pickViewModel is null, the safe call gives null, which is != 0, so this
                    // branch still runs and isChecked falls back to false.
                    if (pickViewModel?.mPickMode != 0) {
                        (holder.itemView as MicroThumbGridItem).run {
                            isCheckable = true
                            isChecked = pickViewModel?.contains(genPickItem(item)) ?: false
                        }
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> {
                (holder as GroupViewHolder).bind(item, position)
            }

            is ExpandableFlatItem.Child -> {
                val viewHolder = holder as ChildViewHolder
                // The tag stores the same key that getItemId returns, so the view can be matched
                // to its media later.
                viewHolder.itemView.setTag(R.id.tag_item_unique_id, getItemId(position))
                DefaultLogger.d(
                    TAG,
                    "onBindViewHolder -> position[$position], UniqueId[${
                        getItemId(
                            position
                        )
                    }]"
                )
                viewHolder.bind(item, position)

                // The same rule as the payload path applies: if pickViewModel is null, this
                // condition is true and the box is unchecked.
                if (this.isFromPicker && pickViewModel?.mPickMode != 0) {
                    DefaultLogger.d(TAG, "enter picker")
                    (viewHolder.itemView as MicroThumbGridItem).run {
                        isCheckable = true
                        // The check box has already toggled when its click listener runs.
                        setCheckableListener {
                            // The reported position is the one captured when this view was bound,
                            // not a position looked up at click time.
                            childCheckChangedListener?.onChildCheckChanged(
                                item,
                                position,
                                this.isChecked,
                                this
                            )
                        }
                        this.isChecked = pickViewModel?.contains(genPickItem(item)) ?: false
                    }
                }
            }
        }
    }

    /**
     * Groups pass 0L in place of a media id, and children pass their own media id, each paired
     * with the card license id.
     */
    override fun getItemId(position: Int): Long {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> {
                CardLicenseMediaIntentUtil.getCardLicenseMediaUniqueKey(
                    0L,
                    item.data.cardLicenseId
                )
            }

            is ExpandableFlatItem.Child -> {
                CardLicenseMediaIntentUtil.getCardLicenseMediaUniqueKey(
                    item.mediaId,
                    item.data.cardLicenseId
                )
            }
        }
    }

    /**
     * The file path prefers microFilePath, then thumbnailFilePath, then localFilePath. For
     * example, if micro is empty and thumbnail is "t.jpg", the path is "t.jpg". The pick item's
     * second field is always 0L.
     */
    fun genPickItem(child: ExpandableFlatItem.Child): BasePickItem {
        val downloadUri = CloudUriAdapter.getDownloadUri(child.mediaId)
        val filePath = if (child.data.microFilePath.isNullOrEmpty()) {
            if (child.data.thumbnailFilePath.isNullOrEmpty()) {
                child.data.localFilePath
            } else {
                child.data.thumbnailFilePath
            }
        } else {
            child.data.microFilePath
        }
        return BasePickItem(
            child.mediaId,
            0L,
            filePath,
            downloadUri,
            child.data.fileLength,
            child.mimeType
        )
    }

    fun getPickItemByPosition(position: Int): BasePickItem? =
        when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> genPickItem(item)
            is ExpandableFlatItem.Group -> null
        }

    /**
     * Positions come back in ascending order. If the same media id appears under two groups, both
     * positions are returned.
     */
    fun getPosByMediaId(mediaIds: List<Long>): List<Int> {
        val resultList = mutableListOf<Int>()
        dataList.forEachIndexed { index, item ->
            when (item) {
                is ExpandableFlatItem.Group -> {}
                is ExpandableFlatItem.Child -> if (mediaIds.contains(item.mediaId)) {
                    resultList.add(index)
                }
            }
        }
        return resultList
    }

    /**
     * getOrNull makes an out-of-range position return null, while getDownloadUri and the other
     * getters below index directly and throw.
     */
    fun getCardLicenseMediaViewBeanByPosition(position: Int): CardLicenseMediaViewBean? {
        return when (val item = dataList.getOrNull(position)) {
            is ExpandableFlatItem.Child -> item.data
            is ExpandableFlatItem.Group -> null
            null -> null
        }
    }

    fun getBindImagePath(position: Int): String? {
        return when (val item = dataList.getOrNull(position)) {
            is ExpandableFlatItem.Child -> item.uri
            is ExpandableFlatItem.Group -> null
            null -> null
        }
    }

    fun getDownloadUri(position: Int): Uri? {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> {
                return CloudUriAdapter.getDownloadUri(item.mediaId)
            }

            is ExpandableFlatItem.Group -> null
        }
    }

    /**
     * A group position gives -1 instead of a media id.
     */
    fun getMediaId(position: Int): Long {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> item.mediaId
            is ExpandableFlatItem.Group -> -1
        }
    }


    fun getMimeType(position: Int): String? {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> item.mimeType
            is ExpandableFlatItem.Group -> null
        }
    }

    fun getFileSize(position: Int): Long {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> {
                // If the child's fileSize is null, !! throws NullPointerException.
                return item.fileSize!!.toLong()
            }

            is ExpandableFlatItem.Group -> -1L
        }
    }

    fun getLocation(position: Int): String? {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> item.location
            is ExpandableFlatItem.Group -> null
        }
    }

    fun getMixedDateTime(position: Int): Long {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Child -> {
                // ChildViewHolder.bind calls this for each child, so a child with a null
                // mixedDateTime throws during binding.
                return item.mixedDateTime!!
            }

            is ExpandableFlatItem.Group -> -1L
        }
    }

    fun getGroupDisplayName(position: Int): String? {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> item.typeName
            is ExpandableFlatItem.Child -> null
        }
    }

    /**
     * 根据指定位置的 group 或 child 返回其所属 group 的 ID。
     * 如果是 group，则直接返回 group ID；如果是 child，则返回其对应的 group ID。
     */
    fun getGroupId(position: Int): Long {
        // Both branches read data.cardLicenseId, so a child gives the same id as its group.
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> item.data.cardLicenseId
            is ExpandableFlatItem.Child -> item.data.cardLicenseId
        }
    }

    /**
     * A child position gives -1, not a count.
     */
    fun getGroupChildrenSize(position: Int): Int {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> item.childrenSize
            is ExpandableFlatItem.Child -> -1
        }
    }

    fun getGroupChildIds(position: Int): List<Long> {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> item.childrenIds!!
            is ExpandableFlatItem.Child -> emptyList()
        }
    }

    /**
     * 根据传入的 child 位置查找其所属的 group 位置。
     * 如果指定位置本身即为 group，则返回该 group 的位置。
     */
    fun findGroupPositionForChild(position: Int): Int {
        // For example, with [G0, C1, C2, G3, C4], position 4 gives 3, position 2 gives 0 and
        // position 0 gives 0. A list that starts with children gives -1 for those positions.
        if (position < 0 || position >= dataList.size) return -1
        for (i in position downTo 0) {
            when (dataList[i]) {
                is ExpandableFlatItem.Group -> return i
                else -> {}
            }
        }
        return -1
    }

    fun isSystemCardLicense(position: Int): Boolean {
        return when (val item = dataList[position]) {
            is ExpandableFlatItem.Group -> item.data.isSystemCardLicense()
            else -> false
        }
    }

    /**
     * 获取当前激活的系统卡证的typeName列表
     * @return 格式：["typeName1", "typeName2", ...]
     */
    fun getActiveSystemCardLicense(): List<String> {
        // Names come out in the groups' list order.
        return dataList.filterIsInstance<ExpandableFlatItem.Group>()
            .filter { it -> it.data.isSystemCardLicense() }
            .map { it.typeName }
    }

    /**
     * 获取当前自定义卡证的typeName列表
     * @return 格式：["typeName1", "typeName2", ...]
     */
    fun getCustomCardLicense(): List<String> {
        return dataList.filterIsInstance<ExpandableFlatItem.Group>()
            .filterNot { it.data.isSystemCardLicense() }
            .map { it.typeName }
    }

    fun getOrderTypeList(): List<CardLicenseOrderType> {
        return dataList.filterIsInstance<ExpandableFlatItem.Group>()
            .map {
                // Each group maps to an order type in display order, built from its name and id.
                CardLicenseOrderType.fromName(it.data.cardLicenseName, it.data.cardLicenseId)
            }
    }

    fun getItemAt(position: Int): ExpandableFlatItem? {
        // Unlike most getters here, an out-of-range position returns null instead of throwing.
        return if (position in 0..<dataList.size) dataList[position] else null
    }

    /**
     * 遍历 Group 的 children
     * 输入 groupId 和 mediaId
     * 输出返回该 child 的 id，该 child 在 group 中的 pos，以及该 group 的 OrderType
     */
    fun getIdAndChildPos(
        cardLicenseId: Long,
        mediaId: Long
    ): Triple<Long, Int, Long> {
        // The search uses each group's children list rather than the flat dataList, so it finds a
        // child whether or not that child currently has an adapter position. The index returned
        // counts within the group, not within the adapter.
        dataList.forEach { item ->
            when (item) {
                is ExpandableFlatItem.Group -> {
                    if (item.data.cardLicenseId == cardLicenseId) {
                        // For example, sortOrder " 3 " gives 3L, while null, blank or non-numeric
                        // values give -1L.
                        val orderType = item.data.sortOrder?.trim()?.toLongOrNull() ?: -1L
                        item.children.forEachIndexed { index, child ->
                            if (child.data.mediaId == mediaId) {
                                return Triple(child.data.id, index, orderType)
                            }
                        }
                    }
                }

                is ExpandableFlatItem.Child -> {}
            }
        }
        // (-1, -1, -1) means either that no group has this id or that the group has no child with
        // this media id.
        return Triple(-1L, -1, -1L)
    }

    /**
     * Like getIdAndChildPos, this searches the groups' children lists and returns the first match
     * in group order.
     */
    fun getChildById(id: Long): ExpandableFlatItem.Child? {
        return dataList.filterIsInstance<ExpandableFlatItem.Group>()
            .flatMap { group ->
                group.children.filter { it.data.id == id }
            }.firstOrNull()
    }

    fun convertSpecialTypeFlagToTypeData(flags: String?): Set<Int> {
        val set = mutableSetOf<Int>()
        if (flags.isNullOrEmpty()) return set

        // For example, "1:abc:3" gives {1, 3} and logs one warning, "::" gives an empty set, and
        // repeated values collapse in the set.
        flags.split(":").forEach {
            try {
                if (it.isNotEmpty()) set.add(it.toInt())
            } catch (e: NumberFormatException) {
                DefaultLogger.w(TAG, "convertToTypeData from String error: ${e.message}")
            }
        }
        return set
    }

    /**
     * This only sets the flag; no rows are rebound here.
     */
    fun enterChoiceMode() {
        this.isInChoiceMode = true
    }

    fun exitChoiceMode() {
        this.isInChoiceMode = false
    }

    inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: ExpandableFlatItem.Child,
            position: Int
        ) {
            val cardLicenseChildItem = itemView as CardLicenseChildItem
            // The cell size is based on the full screen width, not the RecyclerView's width. For
            // example, a width of 1080 with 4 columns gives a 270px square that Glide loads and
            // center-crops.
            val measuredWindowWidth = Resources.getSystem().displayMetrics.widthPixels
            val desiredWidth = measuredWindowWidth / mColumns
            val imageLoadOptions =
                GlideOptions()
                    .override(desiredWidth, desiredWidth)
                    .centerCrop()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .autoClone()
            // The image source is read back from dataList by position, not from item. When called
            // from onBindViewHolder, both refer to the same entry.
            cardLicenseChildItem.bindImage(
                getBindImagePath(position),
                getDownloadUri(position),
                DownloadType.THUMBNAIL,
                imageLoadOptions
            )
            cardLicenseChildItem.bindFavoriteIndicator(item.isFavorite)
            val set = convertSpecialTypeFlagToTypeData(item.specialTypeFlags)
            cardLicenseChildItem.bindIndicator(item.mimeType, 0, set)
            cardLicenseChildItem.contentDescription =
                TalkBackUtil.getContentDescriptionForImage(
                    getMixedDateTime(position),
                    getLocation(position),
                    getMimeType(position)
                )
            // Assigning a fresh empty delegate replaces any delegate the view had with default
            // accessibility behaviour.
            cardLicenseChildItem.accessibilityDelegate = object : View.AccessibilityDelegate() {}
        }
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes inflation fail fast if card_license_album_group lacks right_arrow,
         * item_title or more_button.
         */
        private val arrow: ImageView = itemView.findViewById<ImageView>(R.id.right_arrow)!!
        private val title: TextView = itemView.findViewById<TextView>(R.id.item_title)!!
        private val moreButton: ImageView = itemView.findViewById<ImageView>(R.id.more_button)!!

        fun bind(
            item: ExpandableFlatItem.Group,
            position: Int
        ) {
            arrow.contentDescription =
                ResourceUtils.getString(if (item.isExpanded) R.string.card_license_collapse else R.string.card_license_expand)
            moreButton.contentDescription = ResourceUtils.getString(R.string.card_license_group_more)
            title.text = item.typeName

            // This local copy of the adapter's isFromPicker controls both the more button's
            // visibility and the arrow's end margin.
            val isFromPicker = isFromPicker
            moreButton.visibility = if (isFromPicker) View.GONE else View.VISIBLE

            val layoutParams = arrow.layoutParams as LinearLayout.LayoutParams
            // Outside the picker, the 8dp end margin spaces the arrow from the visible more
            // button. In the picker, the button is gone, so the margin drops to 0.
            layoutParams.marginEnd = if (isFromPicker) 0 else CommonUtil.dpToPx(8)
            arrow.layoutParams = layoutParams

            if (item.children.isEmpty()) {
                arrow.visibility = View.GONE
                arrow.setOnClickListener(null)
                title.setOnClickListener(null)
                // This writes to the Group object held in dataList, so a childless group is always
                // treated as collapsed afterwards.
                item.isExpanded = false
            } else {
                arrow.visibility = View.VISIBLE
                arrow.isEnabled = true
                arrow.alpha = 1f
                // The arrow rotates about the X axis: 0° when expanded and 180° when collapsed.
                Folme.useAt(arrow).state().to(
                    ViewProperty.ROTATION_X,
                    if (item.isExpanded) 0f else 180f
                )
                val clickListener = View.OnClickListener {
                    // The position is read when the click happens, so it follows moves since
                    // binding. NO_POSITION during a pending removal or update suppresses the
                    // callback.
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onGroupClick(position, item.data.cardLicenseId, item.isExpanded)
                    }
                }
                arrow.setOnClickListener(clickListener)
                title.setOnClickListener(clickListener)
            }
            // The listener is set even when the button is GONE in picker mode. It reports the
            // button view so the caller can anchor UI to it.
            moreButton.setOnClickListener {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onMoreButtonClick(moreButton, position)
            }
        }
    }

    private inner class ExpandableFlatItemDiffCallback(
        private val oldList: List<ExpandableFlatItem>,
        private val newList: List<ExpandableFlatItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        /**
         * A group matches only a group with the same cardLicenseId. A child matches only a child
         * with the same cardLicenseId and media id, so the same media under two groups counts as
         * two items. A group never matches a child.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is ExpandableFlatItem.Group && newItem is ExpandableFlatItem.Group -> {
                    oldItem.data.cardLicenseId == newItem.data.cardLicenseId
                }

                oldItem is ExpandableFlatItem.Child && newItem is ExpandableFlatItem.Child -> {
                    oldItem.data.cardLicenseId == newItem.data.cardLicenseId && oldItem.data.mediaId == newItem.data.mediaId
                }

                else -> false
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Equality comes from the item type's equals. When it returns false, DiffUtil sends a
            // change with no payload, which leads to a full rebind.
            return oldItem == newItem
        }
    }

    /**
     * The callback receives the child, its bind-time position, the check box's state after the
     * toggle and the row view.
     */
    interface OnChildCheckChangedListener {
        fun onChildCheckChanged(
            item: ExpandableFlatItem.Child,
            position: Int,
            isChecked: Boolean,
            view: View
        )
    }

    companion object {
        private const val TAG = "CardLicenseDetailAdapter"
        /**
         * These values are what getItemViewType returns and what onCreateViewHolder switches on,
         * so the two must stay in step.
         */
        private const val VIEW_TYPE_GROUP = 0
        private const val VIEW_TYPE_CHILD = 1
    }
}
