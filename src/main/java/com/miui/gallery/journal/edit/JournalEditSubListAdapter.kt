/*
 * Shows one picture group as a grid of thumbnails, each with a delete icon, and loads the images
 * from file paths through Glide. A delete click is forwarded to the listener together with the
 * holder, which exposes deleteImg and isCanDelete. deleteImg removes the picture from the local
 * list and from the matching group in JournalManager's cache, refreshes the row and sends an
 * analytics event. When the list is null or empty, getItemCount asks the parent adapter, after a
 * 200 ms delay on the main handler, to remove the whole group.
 */
package com.miui.gallery.journal.edit

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.JournalManager
import com.miui.gallery.journal.model.PicEntity
import com.miui.gallery.journal.network.JournalAccountManager
import com.miui.gallery.journal.utils.ConstantsUtils
import com.miui.gallery.util.concurrent.ThreadManager

import java.io.File

/**
 * 带删除功能的图片展示
 */
class JournalEditSubListAdapter(
    context: Context,
    val mJournalId: Int,
    val mTitle: String,
    val mImgList: MutableList<PicEntity?>?,
    private var mParentAdapter: JournalEditContentAdapter?
) : RecyclerView.Adapter<JournalEditSubListAdapter.ViewHolder>() {
    val mContext: Context
    private var mItemClickListener: OnItemClickListener? = null

    companion object {
        private const val TAG = "JournalEditSubListAdapter"
    }

    init {
        mContext = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.journal_edit_sub_list_item, parent, false)
        return ViewHolder(view, mItemClickListener)
    }

    override fun getItemCount(): Int {
        //删除自动删除
        val size = if (mImgList == null) 0 else mImgList!!.size
        // RecyclerView queries the count often, so every call that sees zero posts its own
        // request. A repeated request finds the key already gone from the parent's local map.
        if (size == 0) {
            try {
                // Posting runs the parent's removal, and its notifyDataSetChanged, later on the
                // main thread rather than inside this count query.
                ThreadManager.getMainHandler().postDelayed({
                    mParentAdapter?.deleteImgGroup(
                        mTitle
                    )
                }, 200)
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "deleteImgGroup: $e.message"
                )
            }
        }
        return size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model: Any? = mImgList?.get(position)?.path

        // A null or empty path clears the holder's image view.
        if (TextUtils.isEmpty(model?.toString())) {
            Glide.with(GalleryApp.sGetAndroidContext()).clear(holder.ivMain)
            return
        }
        // Loads the file at the path with Glide's memory cache left on and no transition
        // animation.
        Glide.with(GalleryApp.sGetAndroidContext())
            .load(File(model.toString()))
            .skipMemoryCache(false)
            .dontAnimate()
            .into(holder.ivMain)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        if (onItemClickListener == null) return
        mItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View, itemClickListener: OnItemClickListener?) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val ivMain: ImageView = itemView.findViewById(R.id.iv_main)!!
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)!!
        private var mItemClickListener: OnItemClickListener? = null

        init {
            mItemClickListener = itemClickListener
            // Only the delete icon is clickable. The listener receives the current adapter
            // position, NO_POSITION (-1) if the holder is unbound, and this holder.
            ivDelete.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            if (null != mItemClickListener) {
                mItemClickListener!!.onItemClick(v, bindingAdapterPosition, this)
            }
        }

        /**
         * Counts every picture across all groups of each cached journal whose id equals
         * mJournalId, and allows deletion only above two. Groups of 1 and 2 give 3, so true;
         * groups of 1 and 1 give 2, so false. A missing cache counts as zero.
         */
        fun isCanDelete(): Boolean {
            var count = 0
            val journalsList = JournalManager.getJournalList()
            if (journalsList != null) {
                for (cacheJournalEntity in journalsList) {
                    if (cacheJournalEntity.id == mJournalId) {
                        for ((_, value) in cacheJournalEntity.picGroups) {
                            count += value.size
                        }
                    }
                }
            }

            return count > 2
        }

        fun deleteImg(position: Int) {
            if (position < 0 || mImgList == null || position >= mImgList!!.size) {
                Log.e(TAG, "deleteImg:position: $position")
                return
            }
            //禁止删除1张图片
            if (itemCount == 1 && !isCanDelete()) {
                Toast.makeText(mContext, mContext.getString(R.string.cannot_delete), Toast.LENGTH_SHORT)
                    .show()
                return
            }
            val picEntity = mImgList?.get(position) ?: return
            if (mImgList != null) {
                mImgList!!.remove(picEntity)
            }

            // The local list and the cache are edited separately. In the cache, only the first
            // picture in the group keyed mTitle whose id matches is removed. type stays -1 unless
            // that match is found, in which case it takes the journal's type.
            var type = -1
            val moderCache = JournalManager.getJournalList()
            val iteratorCache = moderCache?.iterator()
            while (iteratorCache?.hasNext() == true) {
                val cacheJournalEntity = iteratorCache.next()
                if (cacheJournalEntity.id == mJournalId) {
                    val mapCache = cacheJournalEntity.picGroups
                    for ((key, value) in mapCache) {
                        if (key == mTitle) {
                            //拿到了图片组
                            val listCacheTemp = value.listIterator() //遍历本组所有图片，拿到要删除图片的 id
                            while (listCacheTemp.hasNext()) {
                                if (listCacheTemp.next().id == picEntity.id) {
                                    type = cacheJournalEntity.type
                                    //从缓存中删除
                                    listCacheTemp.remove()
                                    break
                                }
                            }
                        }
                    }
                }
            }
            //刷新cache
            JournalManager.updateCache(moderCache)
            // The original position is still correct here, since exactly one element was removed
            // from the local list.
            notifyItemRemoved(position)
            trackDeleteImg(type)
        }

        /**
         * Reports a DELETE_IMAGE update with the user id, the journal type found by deleteImg (or
         * -1), the journal id and the group title.
         */
        fun trackDeleteImg(type: Int) {
            JournalOneTrackHelper.trackUpdateJournal(
                JournalAccountManager.getUserId(),
                type,
                mJournalId,
                mTitle,
                ConstantsUtils.TYPE_TRACK_JOURNAL_UPDATE.DELETE_IMAGE.ordinal
            )
        }
    }
}
