package com.miui.gallery.journal.edit

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.journal.JournalManager
import com.miui.gallery.journal.dbEntity.JournalDBEntity

/**
 * Asks the journal's text service for new wording of a journal's title (item is the title row) or
 * summary (any other row) and lists what comes back; a tap on one puts it into the journal and
 * closes the dialog. data is the journal's facts (time, place, contents) as the request sends them.
 */
class JournalEditAIGeneratingDialog(
    context: Context,
    themeResId: Int,
    private val data: String,
    private val item: Any,
    private val journalId: Int
) : Dialog(context, themeResId) {

    private lateinit var mContainer: LinearLayout
    private lateinit var mStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        mStatus = TextView(context).apply {
            text = "…"
            gravity = Gravity.CENTER
        }
        mContainer.addView(mStatus)
        setContentView(mContainer)
    }

    override fun onStart() {
        super.onStart()
        if (isTitle()) {
            JournalDBEntity.getInstance().regenerateTitle(journalId, this)
        } else {
            JournalDBEntity.getInstance().regenerateSummary(journalId, this)
        }
    }

    /** The title row is the one that shows the journal's title. */
    private fun titleView(): TextView? = (item as? RecyclerView.ViewHolder)?.itemView?.findViewById(R.id.tv_title)

    private fun isTitle() = titleView() != null

    /** The texts that came back, one row each; a tap takes it. */
    fun showAIResult(results: Array<String>) {
        mContainer.removeAllViews()
        results.forEach { result ->
            mContainer.addView(TextView(context).apply {
                text = result
                setPadding(32, 24, 32, 24)
                setOnClickListener { choose(result) }
            })
        }
    }

    private fun choose(text: String) {
        val title = titleView()
        title?.text = text
        val journals = JournalManager.getJournalList()
        journals.forEach {
            if (it.id == journalId) {
                if (title != null) it.title = text else it.summary = text
            }
        }
        JournalManager.updateCache(journals)
        dismiss()
    }
}
