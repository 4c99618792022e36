/*
 * Shows a journal's picture groups for editing as a list of sections. Each section is one key of
 * the group map and holds a title, an AI-generate icon and a nested four-column grid of that
 * group's pictures. Every bind builds a fresh JournalEditSubListAdapter over the group's list and
 * passes this adapter to it, so the sub-list can call deleteImgGroup once it runs empty. Group
 * deletion edits both the local map and JournalManager's journal cache, then rebinds every row.
 * The click listener must be set before holders are created, because each holder keeps the
 * listener it was built with.
 */
package com.miui.gallery.journal.edit

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.journal.JournalManager
import com.miui.gallery.journal.model.PicEntity

class JournalEditContentAdapter(
    context: Context,
    private var mJournalId: Int,
    private var mImgGroupList: MutableMap<String, MutableList<PicEntity?>>?
) :
    RecyclerView.Adapter<JournalEditContentAdapter.ViewHolder>() {
    private var mContext: Context
    private var mItemClickListener: OnItemClickListener? = null

    init {
        mContext = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.journal_edit_list_item_content, parent, false)
        return ViewHolder(view, mItemClickListener)
    }

    override fun getItemCount(): Int {
        // A null map shows no rows.
        return mImgGroupList?.size ?: 0
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val title = getTitle(position)
        holder.tvTitle.text = title


        // The sub adapter gets the map's own list for this title, so pictures it removes also
        // disappear from mImgGroupList. If getTitle returned "" and no such key exists, get yields
        // null, the sub list reports zero items, and its delayed deleteImgGroup("") returns at
        // once.
        val adapter = JournalEditSubListAdapter(
            mContext,
            mJournalId,
            title,
            mImgGroupList?.get(title),
            this
        )
        adapter.setOnItemClickListener(mItemClickListener)


        val layoutManager = GridLayoutManager(mContext, 4)
        // Every picture takes exactly one of the four columns.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }

        holder.rvSubList.layoutManager = layoutManager
        holder.rvSubList.adapter = adapter
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        // A null argument is ignored, so an existing listener cannot be cleared here.
        if (onItemClickListener == null) return
        mItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View, itemClickListener: OnItemClickListener?) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val tvTitle: TextView
        val ivAIGenerate: ImageView
        val rvSubList: RecyclerView
        private var mItemClickListener: OnItemClickListener? = null

        init {
            tvTitle = itemView.findViewById(R.id.tv_title)!!
            ivAIGenerate = itemView.findViewById(R.id.iv_ai_generate)!!
            rvSubList = itemView.findViewById(R.id.rv_img_list)!!
            mItemClickListener = itemClickListener
            // Only the AI-generate icon is clickable. The click reports the holder's current
            // adapter position, which RecyclerView gives as NO_POSITION (-1) while the holder is
            // unbound.
            ivAIGenerate.setOnClickListener(this)
        }


        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            if (null != mItemClickListener) {
                mItemClickListener!!.onItemClick(v, this.bindingAdapterPosition, this)
            }
        }
    }

    /**
     * Walks the entries in iteration order and returns the key at that position; a null map or a
     * position past the end yields "". For keys A, B and C, position 1 returns B after one
     * increment.
     */
    fun getTitle(position: Int): String {
        var index = 0
        if (mImgGroupList != null) {
            for ((key) in mImgGroupList!!) {
                if (index == position) {
                    return key
                }
                index++
            }
        }
        return ""
    }

    /**
     * Empty titles and an empty adapter are skipped. The cache loop visits every cached journal
     * whose id matches, not just the first.
     */
    fun deleteImgGroup(title: String) {
        if (TextUtils.isEmpty(title)) return

        if (itemCount == 0) return
        //处理缓存忽略组
        if (mImgGroupList != null) {
            mImgGroupList!!.remove(title)
        }
        val journalsList = JournalManager.getJournalList()
        val iterator = journalsList?.iterator()
        while (iterator?.hasNext() == true) {
            val cacheJournalEntity = iterator.next()
            if (cacheJournalEntity.id == mJournalId) {
                val mapCache = cacheJournalEntity.picGroups
                val iteratorCache: MutableIterator<MutableMap.MutableEntry<String?, MutableList<PicEntity>>> =
                    mapCache.entries.iterator()
                while (iteratorCache.hasNext()) {
                    val cacheImageGroupAllEntry = iteratorCache.next()
                    if (cacheImageGroupAllEntry.key == title) { //拿到了图片组
                        // Pictures with groupId 0 are dropped one at a time, except groupId 0 with
                        // id 1, which stays. The first picture with a nonzero groupId removes the
                        // whole group entry instead. Example: (0,1), (0,5), (3,7) keeps (0,1),
                        // drops (0,5), then removes the entry.
                        val allListTemp = cacheImageGroupAllEntry.value.iterator()
                        while (allListTemp.hasNext()) { //拿到所有要删除的图片组
                            val cacheImageItemTemp = allListTemp.next()
                            //保留封面忽略图片
                            if (cacheImageItemTemp.groupId == 0 && cacheImageItemTemp.id == 1) {
                                continue
                            }
                            if (cacheImageItemTemp.groupId == 0) {
                                allListTemp.remove()
                            } else if (cacheImageItemTemp.groupId != 0) {
                                iteratorCache.remove()
                                break
                            }
                        }
                        break
                    }
                }
            }
        }
        // The cache is written back even if no journal matched. A full refresh is used because
        // removing a key shifts every later row position.
        JournalManager.updateCache(journalsList)
        notifyDataSetChanged()
    }
}
