package com.miui.gallery.journal

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.gallery.R

/**
 * The guide that the journal home shows when there is no journal yet: what the journals are and
 * that they are made from the gallery's photos; its button closes it (the home stays on its empty
 * view).
 */
class JournalGuideDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        content.addView(TextView(context).apply {
            text = GUIDE_TEXT
            gravity = Gravity.CENTER
        })
        content.addView(Button(context).apply {
            setText(R.string.ok)
            setOnClickListener { dismiss() }
        })
        setContentView(content)
    }

    companion object {
        private const val GUIDE_TEXT =
            "Journals are made from your photos of a day or a trip. None is here yet."
    }
}
