/*
 * Shows AI creation records in a RecyclerView: one card per Creation, with a person header, a
 * theme title and up to four generated-image slots, then one extra row at the end. That extra row
 * is a footer, or an empty-state view when there are no records. onBindViewHolder fills each card
 * through handlePersonItem, refreshPictureItem and handleDeleteIcon. refreshPictureItem sends each
 * image's state to the holder's loading, success or failed method, which switch the spinner,
 * failure icon and Glide image for that one slot. The record list is shared state: updateList
 * refills it in place, and the delete flow removes an entry from it before deleting the database
 * row and image files.
 */
package com.miui.gallery.ai.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.Creation
import com.miui.gallery.ai.viewmodel.Photo
import com.miui.gallery.ai.widget.AiImageLoadingAnimationView
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.anim.AnimParams
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.glide.BindImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.widget.PopupMenu

/**
 * The list passed in is kept, not copied, so updateList and deletions also change the caller's
 * list; deleteListener is told when the last record is deleted.
 */
class AiCreationRecordAdapter(
    var record: MutableList<Creation>,
    val context: Context,
    val deleteListener: DeleteListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These three view types are the only values getItemViewType returns; onCreateViewHolder
     * treats any type other than footer and empty as a normal card.
     */
    val TYPE_NORMAL = 1
    val TYPE_FOOTER = 2
    val TYPE_EMPTY = 3
    /**
     * The per-slot lists creationImage, creationImageLoadingAnim and failedIcon are filled in the
     * same order, so index i in each refers to the same image card and to creationImageList[i].
     */
    inner class RecordViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val creationImage = ArrayList<ImageView>()
        val peopleName: TextView = itemView.findViewById(R.id.person_title)
        val themeName: TextView = itemView.findViewById(R.id.person_subtitle)
        val peopleImage: ImageView = itemView.findViewById(R.id.person_image)
        val deleteIcon: ImageView = itemView.findViewById(R.id.action_icon)
        val failedIcon: ArrayList<ImageView> = ArrayList()
        val creationImageLoadingAnim = ArrayList<AiImageLoadingAnimationView>()
        /**
         * Keyed by slot index, so each slot has at most one attach listener on itemView; recycled
         * holders would otherwise pile up listeners that restart spinners on slots no longer
         * loading.
         */
        private val attachListeners = HashMap<Int, View.OnAttachStateChangeListener>()

        /**
         * Removes and unregisters the slot's listener if one exists; it does nothing for slots
         * that have none.
         */
        private fun clearAttachListener(i: Int) {
            attachListeners.remove(i)?.let { itemView.removeOnAttachStateChangeListener(it) }
        }

        init {
            val cardIds = intArrayOf(
                R.id.create_image_0,
                R.id.create_image_1,
                R.id.create_image_2,
                R.id.create_image_3
            )
            // Every card layout reuses the same child ids, so each lookup goes through the card
            // view first to find that card's own image, spinner and failure icon.
            cardIds.forEach {
                creationImage.add(itemView.findViewById<View>(it).findViewById(R.id.image_container))
                creationImageLoadingAnim.add(itemView.findViewById<View>(it).findViewById(R.id.loading_anim))
                failedIcon.add(itemView.findViewById<View>(it).findViewById(R.id.ai_failed_icon))
            }
            // Gives the whole card a press effect that scales it to 98% with no tint.
            FolmeUtil.setCustomTouchAnim(
                itemView,
                AnimParams.Builder().setAlpha(1f).setTint(0f, 0f, 0f, 0f).setScale(0.98f).build(),
                null, null, true
            )
        }

        /**
         * Resets slot i to the loading look: it cancels any Glide request, drops the click handler
         * and shows the spinner. The spinner is then tied to window attachment, so it runs only
         * while the card is attached.
         */
        fun loading(i: Int) {
            Glide.with(GalleryApp.sGetAndroidContext()).clear(creationImage[i])
            creationImage[i].setOnClickListener(null)
            creationImageLoadingAnim[i].visibility = View.VISIBLE
            failedIcon[i].visibility = View.GONE
            creationImage[i].background =
                context.getDrawable(R.drawable.ai_creation_preview_bg)
            // Cleared before adding so that binding the same slot again replaces its listener
            // instead of stacking a second one.
            clearAttachListener(i)
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    creationImageLoadingAnim[i].startAnimation()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    creationImageLoadingAnim[i].stopAnimation()
                }

            }
            attachListeners[i] = listener
            itemView.addOnAttachStateChangeListener(listener)
        }

        /**
         * Shows the finished image for slot i and makes it open the photo page at that image's
         * position among the successful ones.
         */
        fun success(i: Int, targetList: MutableList<Photo>, recordItem: Creation) {
            clearAttachListener(i)
            creationImageLoadingAnim[i].stopAnimation()
            creationImageLoadingAnim[i].visibility = View.INVISIBLE
            failedIcon[i].visibility = View.GONE
            Glide.with(GalleryApp.sGetAndroidContext())
                .load("/sdcard/Android/data/com.miui.gallery/files/ai_creation/" + recordItem.creationImageList[i].imageUrl)
                .transform(CenterCrop())
                .into(creationImage[i])
            // targetList holds only successful images, in order, so the photo index is the count
            // of successes before slot i. For example, with states [success, failed, success,
            // loading] and i = 2, one success comes first, so the index is 1.
            val photoIndex = recordItem.creationImageList.take(i).count {
                it.state == AiCreationPreViewViewModel.STATE_SUCCESS
            }
            creationImage[i].setOnClickListener {
                IntentUtils.jumpToPhotoPage(
                    context,
                    targetList,
                    photoIndex,
                    recordItem.theme,
                    AiTrackUtils.AI_HOME_PAGE_SOURCE
                )
                trackClick(
                    recordItem.aiImage.name,
                    AiTrackUtils.AI_CLICK_ELEMENT_NAME_JUMP_PHOTOPAGE
                )
            }
        }


        /**
         * Shows the failure icon on a tinted background and clears any loaded image and click
         * handler, so a recycled card shows nothing left over from an earlier record.
         */
        fun failed(i: Int) {
            clearAttachListener(i)
            creationImageLoadingAnim[i].stopAnimation()
            creationImageLoadingAnim[i].visibility = View.INVISIBLE
            failedIcon[i].visibility = View.VISIBLE
            creationImage[i].background =
                ColorDrawable(context.getColor(R.color.white_4_transparent))
            Glide.with(GalleryApp.sGetAndroidContext()).clear(creationImage[i])
            creationImage[i].setOnClickListener(null)
        }
    }

    /**
     * Used for both the footer and the empty-state layouts; onBindViewHolder skips it, so those
     * rows get no binding.
     */
    inner class FooterViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Refills the shared list in place and redraws every row.
     */
    fun updateList(recordNew: MutableList<Creation>) {
        record.clear()
        record.addAll(recordNew)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val onCreateViewHolder = if (viewType == TYPE_FOOTER) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ai_creation_record_footer, parent, false)
            FooterViewHolder(itemView)
        } else if (viewType == TYPE_EMPTY) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ai_creation_record_empty, parent, false)
            FooterViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ai_creation_record_item, parent, false)
            RecordViewHolder(itemView)
        }
        return onCreateViewHolder
    }

    /**
     * Adds one row to the record count. With records it is the footer after the last card; with
     * none the count is 1 and position 0 is the empty view.
     */
    override fun getItemCount(): Int {
        return record.size + 1
    }

    /**
     * For example, with 3 records positions 0 to 2 are normal cards and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (record.size == 0) {
            TYPE_EMPTY
        } else {
            if (position == record.size) {
                TYPE_FOOTER
            } else {
                TYPE_NORMAL
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any holder that is not a footer is a RecordViewHolder, so the cast below relies on
        // getItemViewType sending only record positions here.
        if (holder !is FooterViewHolder) {
            holder.itemView.setOnClickListener(null)
            val recordItem = record[position]
            holder.itemView.setOnClickListener {
                // The detail page gets a copy of the person data with the bind-time position as
                // its first argument, plus the theme and creation id.
                IntentUtils.jumpToCreationDetailPage(
                    context,
                    AiImage(
                        position,
                        recordItem.aiImage.name,
                        recordItem.aiImage.imageUrl,
                        recordItem.aiImage.status,
                        recordItem.aiImage.aiImageToken
                    ),
                    recordItem.theme, recordItem.creationId
                )
                trackClick(
                    recordItem.aiImage.name,
                    AiTrackUtils.AI_CLICK_ELEMENT_NAME_CHECK_DETAIL
                )
            }
            val holder = holder as RecordViewHolder //履历item分发处理
            handlePersonItem(position, holder, recordItem)
            refreshPictureItem(recordItem, holder)
            //删除icon
            handleDeleteIcon(holder, recordItem)
        }
    }

    fun handlePersonItem(
        position: Int,
        holder: RecordViewHolder,
        recordItem: Creation
    ) {
        // Type 0 shows the theme and scene names merged to fit the title text size; any other type
        // shows only the theme name.
        if (record[position].type == 0) {
            holder.themeName.text = AiGalleryUtil.getMergedThemeTitle(
                context.resources.getDimensionPixelSize(R.dimen.cleaner_item_title_text),
                context, recordItem.theme.themeName, recordItem.theme.sceneName
            )
        } else {
            holder.themeName.text = recordItem.theme.themeName
        }
        holder.peopleName.text = recordItem.aiImage.name
        BindImageHelper.bindProfileImage(
            recordItem.aiImage.imageUrl,
            holder.peopleImage,
            RequestOptions().centerCrop()
        )
    }

    /**
     * Flow: the icon click is tracked, then a popup menu opens, any menu item opens a confirm
     * dialog, and confirming deletes the record.
     */
    fun handleDeleteIcon(
        holder: RecordViewHolder,
        recordItem: Creation
    ) {
        holder.deleteIcon.setOnClickListener {
            trackClick(recordItem.aiImage.name, AiTrackUtils.AI_CLICK_ELEMENT_NAME_DELETE)
            PopupMenu(context, holder.deleteIcon, R.style.GalleryTheme_Ai_MenuWindow_Style).apply {
                inflate(R.menu.ai_cretion_record_popupmenu)
                // Any item in the inflated menu opens the dialog; returning true marks the click
                // as handled.
                setOnMenuItemClickListener {
                    val mDialog = AlertDialog.Builder(context, R.style.AIDialog)
                        .setMessage(context.getString(R.string.ai_creation_delete_msg))
                        .setTitle(context.getString(R.string.ai_creation_delete_title))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.delete)) { _, _ ->
                            val creation = recordItem
                            // The index is looked up again when the dialog is confirmed, because
                            // earlier deletions may have shifted positions since binding. indexOf
                            // returns -1 when the record is gone, which the range check skips.
                            val indexOf = record.indexOf(creation)
                            if (indexOf > -1 && indexOf < record.size) {
                                record.removeAt(indexOf)
                                notifyItemRemoved(indexOf)
                            }
                            // Checked after removal, so deleting the last card reports an empty
                            // list to the listener.
                            if (record.isEmpty()) {
                                deleteListener.onAllItemDelete()
                            }
                            // runBlocking makes the calling thread wait while the database row is
                            // deleted on the IO dispatcher. Files are deleted and the sound plays
                            // only if that delete reports success, yet the card has already left
                            // the list either way.
                            runBlocking {
                                withContext(Dispatchers.IO) {
                                    if (AiImageDBHelper.deleteRecordByCreationId(creation.creationId)) {
                                        AiGalleryUtil.deleteFileWithSha1(creation.creationImageList.map { it.imageUrl })
                                        SoundUtils.playSoundForOperation(
                                            context,
                                            0
                                        )
                                    }
                                }
                            }
                            // The confirm choice is tracked after deletion finishes; cancel is
                            // tracked with its own element name.
                            trackDeleteDialogClick(
                                recordItem.aiImage.name,
                                AiTrackUtils.AI_RECORD_DELETE
                            )
                        }
                        .setNegativeButton(context.getString(android.R.string.cancel)) { _, _ ->
                            trackDeleteDialogClick(
                                recordItem.aiImage.name,
                                AiTrackUtils.AI_RECORD_CANCEL
                            )

                        }.create()
                    mDialog.show()
                    // The dialog exposure event is sent once the dialog is shown.
                    trackDeleteDialogExpose(recordItem.aiImage.name)
                    true
                }
                show()
            }
        }

    }

    /**
     * Builds the photo-page list from the successful images, then sets each slot from its image's
     * state.
     */
    fun refreshPictureItem(
        recordItem: Creation,
        holder: RecordViewHolder
    ) {
        //筛选出生成成功的图片
        val successList = recordItem.creationImageList.filter {
            it.state == AiCreationPreViewViewModel.STATE_SUCCESS
        }
        // Each Photo takes the file number, the full path under the gallery's ai_creation folder,
        // the creation id and the HD flag of one successful image.
        val targetList = mutableListOf<Photo>()
        successList.forEach {
            targetList.add(
                Photo(
                    it.fileNo,
                    "/sdcard/Android/data/com.miui.gallery/files/ai_creation/" + it.imageUrl, recordItem.creationId, it.isHd
                )
            )
        }
        // A state other than the four handled here leaves that slot as it was last bound.
        for (i in 0 until recordItem.creationImageList.size) {
            when (recordItem.creationImageList[i].state) {
                AiCreationPreViewViewModel.STATE_SUCCESS -> {
                    holder.success(i, targetList, recordItem)
                }
                AiCreationPreViewViewModel.STATE_FAILED, AiCreationPreViewViewModel.STATE_ALL_FAILED -> {
                    holder.failed(i)
                }
                AiCreationPreViewViewModel.STATE_LOADING -> {
                    holder.loading(i)
                }
            }
        }
        // With no images yet, all four slots show the loading spinner.
        if (recordItem.creationImageList.isEmpty()) {
            for (i in 0 until 4) {//暂无图片时四个位置均显示加载中
                holder.loading(i)
            }
        }
    }

    /**
     * Sends a click event with a fixed tip value, the home type, the person name and the element
     * that was clicked.
     */
    fun trackClick(aiImageName: String, elementName: String) {
        val trackParams: MutableMap<String, Any> = HashMap()
        trackParams["tip"] = "403.105.2.1.31399"
        trackParams["type"] = AiTrackUtils.AI_TYPE_HOME
        trackParams["ai_image_name"] = aiImageName
        trackParams["element_name"] = elementName
        TrackController.trackClick(trackParams)
    }

    /**
     * Reports which delete-dialog button was chosen, for the given person.
     */
    fun trackDeleteDialogClick(aiImageName: String, elementName: String) {
        val trackParams: MutableMap<String, Any> = HashMap()
        trackParams["tip"] = "403.105.7.1.31639"
        trackParams["ai_image_name"] = aiImageName
        trackParams["element_name"] = elementName
        TrackController.trackClick(trackParams)
    }

    /**
     * Reports that the delete dialog was shown; unlike the click trackers, this one uses
     * trackExpose.
     */
    fun trackDeleteDialogExpose(aiImageName: String) {
        val trackParams: MutableMap<String, Any> = HashMap()
        trackParams["tip"] = "403.105.7.1.31638"
        trackParams["ai_image_name"] = aiImageName
        TrackController.trackExpose(trackParams)
    }
}
