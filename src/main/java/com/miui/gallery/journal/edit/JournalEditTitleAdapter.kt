/*
 * Shows a journal's header (cover image, title, date and location) as the single row of a
 * RecyclerView, and lets the title be edited in place. The view holder keeps an EditText and the
 * title TextView in step: each edit is copied to the title, and each non-empty title change is
 * written into the matching journal in JournalManager's cache. Editing ends on the Done action, on
 * Enter, or on focus loss, which a tap on the AI-generate icon causes. When the adapter is
 * detached, a changed title is reported through JournalOneTrackHelper as either a user or an AI
 * text update.
 */
package com.miui.gallery.journal.edit

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.JournalEditActivity
import com.miui.gallery.journal.JournalManager
import com.miui.gallery.journal.network.JournalAccountManager
import com.miui.gallery.journal.utils.ConstantsUtils

import java.io.File

class JournalEditTitleAdapter(
    context: Context,
    private var mImgPath: String?,
    private var mTitle: String?,
    private var mDate: String?,
    private var mLocation: String?,
    val mJournalId: Int?
) : RecyclerView.Adapter<JournalEditTitleAdapter.ViewHolder>() {

    val mContext: Context = context
    private var mItemClickListener: OnItemClickListener? = null
    /**
     * Becomes true once disEnableEditingMode has run. mayBeTrackUpdateTitle then reports the
     * change as a user text update instead of an AI one.
     */
    private var mIsImeShowed = false
    /**
     * Stays -1 until updateTitle finds the journal in the cache and copies its type.
     */
    private var mJournalType = -1
    /**
     * Starts equal to the original title, so nothing is tracked unless updateTitle records a
     * different one.
     */
    private var mNewTitle: String? = mTitle

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The listener is captured here, so setOnItemClickListener must run before the holder is
        // created for clicks to reach it.
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.journal_edit_list_item_title, parent, false),
            mItemClickListener
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = mTitle
        holder.tvDate.text = mDate
        // A null or empty location hides the location view.
        if (TextUtils.isEmpty(mLocation)) {
            holder.tvLocation.visibility = View.GONE
        } else {
            holder.tvLocation.text = mLocation
        }
        // Without an image path the cover is left unloaded.
        if (TextUtils.isEmpty(mImgPath)) {
            return
        }
        Glide.with(GalleryApp.sGetAndroidContext()).load(File(mImgPath!!))
            .skipMemoryCache(false).dontAnimate().into(holder.ivMain)
    }

    override fun getItemCount(): Int {
        // The adapter always holds exactly one row, the header.
        return 1
    }

    fun setOnItemClickListener(clickListener: OnItemClickListener?) {
        // A null listener is ignored, so a listener that has been set can't be cleared this way.
        if (clickListener == null) {
            return
        }
        this.mItemClickListener = clickListener
    }

    fun mayBeTrackUpdateTitle() {
        // 退出时若标题有改变，统计更新文字操作
        if (mTitle == mNewTitle) {
            return
        }
        // The update type follows mIsImeShowed: USER_UPDATE_TEXT if editing was ended at least
        // once, otherwise AI_UPDATE_TEXT.
        JournalOneTrackHelper.trackUpdateJournal(
            JournalAccountManager.getUserId(), mJournalType,
            mJournalId, mTitle, if (mIsImeShowed)
                ConstantsUtils.TYPE_TRACK_JOURNAL_UPDATE.USER_UPDATE_TEXT.ordinal
            else
                ConstantsUtils.TYPE_TRACK_JOURNAL_UPDATE.AI_UPDATE_TEXT.ordinal
        )
    }

    inner class ViewHolder(
        itemView: View,
        mClickListener: OnItemClickListener?
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val ivMain: ImageView = itemView.findViewById(R.id.iv_main)!!
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)!!
        val ivAIGenerate: ImageView = itemView.findViewById(R.id.iv_ai_generate)!!
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)!!
        val tvLocation: TextView = itemView.findViewById(R.id.tv_location)!!

        val rlEditing: RelativeLayout = itemView.findViewById(R.id.rl_editing)!!
        val etEdit: EditText = itemView.findViewById(R.id.et_edit)!!
        val tvEditCount: TextView = itemView.findViewById(R.id.tv_edit_count)!!

        var mItemClickListener: OnItemClickListener? = mClickListener

        init {
            ivAIGenerate.setOnClickListener(this)
            // Listeners are attached once per holder, not on every bind.
            configureEditingMode()
        }

        fun configureEditingMode() {
            tvTitle.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (TextUtils.isEmpty(s)) {
                        return
                    }
                    // A 9-character title is drawn at 24f, and one of 8 characters or fewer at
                    // 32f.
                    if (s!!.length > 8) {
                        tvTitle.setTextSize(24f)
                    } else {
                        tvTitle.setTextSize(32f)
                    }
                    // Each non-empty title change, including those copied from etEdit, is pushed
                    // to the journal cache. An empty text skips both resizing and caching.
                    updateTitle()
                }

                override fun afterTextChanged(s: Editable?) {
                    // do nothing
                }
            })

            etEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Sized here from the old length, then again in afterTextChanged from the new
                    // length: 24f above 8 characters, 31f otherwise.
                    if (s.length > 8) {
                        etEdit.setTextSize(24f)
                    } else {
                        etEdit.setTextSize(31f)
                    }
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The counter shows the current length against 10, for example "3/10" after
                    // three characters.
                    tvEditCount.text = s.length.toString() + "/10"
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.length > 8) {
                        etEdit.setTextSize(24f)
                    } else {
                        etEdit.setTextSize(31f)
                    }
                    // Copying into tvTitle fires its watcher, so every keystroke ends in
                    // updateTitle.
                    tvTitle.text = s.toString()
                }

            })

            etEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Either the IME Done action or an Enter key ends editing and consumes the
                    // event.
                    if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                        disEnableEditingMode()
                        return true
                    }
                    return false
                }
            })

            // Losing focus also ends editing, which is how clearFocus in onClick closes the
            // editor.
            etEdit.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    disEnableEditingMode()
                }
            }
        }

        override fun onClick(v: View?) {
            // Only taps on the AI-generate icon are handled.
            if (v == null || v.id != R.id.iv_ai_generate) {
                return
            }
            // Clearing focus first ends any open edit before the listener acts.
            etEdit.clearFocus()
            // With a single row, this position is 0 while the holder is bound.
            mItemClickListener?.onItemClick(v, bindingAdapterPosition, this)
        }

        fun updateTitle() {
            // Without a journal id, no cache entry can be matched.
            if (mJournalId == null) {
                return
            }
            val title = tvTitle.text.toString()
            val journals = JournalManager.getJournalList()
            journals?.forEach {
                // Every cached journal with this id gets the title, and its type and the new title
                // are kept for tracking.
                if (it.id == mJournalId) {
                    it.title = title
                    mJournalType = it.type // 更新日记标题，重新赋值日记类型
                    mNewTitle = title
                }
            }
            // The list is written back to the cache afterwards, whether or not an entry matched.
            JournalManager.updateCache(journals);
        }

        /**
         * Ends in-place editing. It marks the edit as user-made, centres the AI icon vertically at
         * the parent's end, copies the edited text to the title, and swaps the editing layout for
         * the title. It then hides the keyboard and has the activity reset its bottom view. The
         * adapter's context must be a JournalEditActivity, or the cast throws.
         */
        fun disEnableEditingMode() {
            mIsImeShowed = true
            val params: RelativeLayout.LayoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            ivAIGenerate.layoutParams = params
            tvTitle.text = etEdit.getText()
            tvTitle.visibility = View.VISIBLE
            rlEditing.visibility = View.GONE
            (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                ?.hideSoftInputFromWindow(etEdit.windowToken, 0)
            (mContext as JournalEditActivity).resetEditingBottomView()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The title change is reported on each detach.
        mayBeTrackUpdateTitle()
    }
}
