package com.miui.gallery.journal.edit

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.journal.JournalManager

/**
 * The single summary row of the journal editor, under the title row: the journal's summary, editable
 * in place (each change is written into the cached journal of [mJournalId], as the title row does),
 * the places of the journal ([mCoordinates]) under it, and the AI button that asks for new wording
 * (the click goes to the listener with this row's holder).
 */
class JournalEditSummaryAdapter(
    context: Context,
    private var mSummary: String?,
    private var mCoordinates: String?,
    val mJournalId: Int?
) : RecyclerView.Adapter<JournalEditSummaryAdapter.ViewHolder>() {

    val mContext: Context = context
    private var mItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        row.addView(EditText(mContext).apply { id = R.id.summary })
        row.addView(TextView(mContext).apply { id = R.id.tv_location })
        row.addView(ImageView(mContext).apply {
            id = R.id.iv_ai_generate
            setImageResource(android.R.drawable.ic_menu_edit)
        })
        return ViewHolder(row, mItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.etSummary.setText(mSummary)
        if (TextUtils.isEmpty(mCoordinates)) {
            holder.tvCoordinates.visibility = View.GONE
        } else {
            holder.tvCoordinates.visibility = View.VISIBLE
            holder.tvCoordinates.text = mCoordinates
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    /** A null listener is ignored; set it before the row is made. */
    fun setOnItemClickListener(clickListener: OnItemClickListener?) {
        if (clickListener == null) {
            return
        }
        mItemClickListener = clickListener
    }

    inner class ViewHolder(
        itemView: View,
        private val mClickListener: OnItemClickListener?
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val etSummary: EditText = itemView.findViewById(R.id.summary)!!
        val tvCoordinates: TextView = itemView.findViewById(R.id.tv_location)!!
        val ivAIGenerate: ImageView = itemView.findViewById(R.id.iv_ai_generate)!!

        init {
            ivAIGenerate.setOnClickListener(this)
            etSummary.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    updateSummary(s?.toString() ?: "")
                }
            })
        }

        override fun onClick(v: View?) {
            if (v == null || v.id != R.id.iv_ai_generate) {
                return
            }
            etSummary.clearFocus()
            mClickListener?.onItemClick(v, bindingAdapterPosition, this)
        }

        /** Writes the summary into every cached journal with this row's id. */
        fun updateSummary(summary: String) {
            if (mJournalId == null || TextUtils.equals(summary, mSummary)) {
                return
            }
            mSummary = summary
            val journals = JournalManager.getJournalList()
            journals.forEach {
                if (it.id == mJournalId) {
                    it.summary = summary
                }
            }
            JournalManager.updateCache(journals)
        }
    }
}
