/*
 * Shows a list of themes for a person image passed in the activity intent. onInflateView binds the
 * views, reads the image, observes the view model's themeSqure list and starts a background
 * coroutine that runs initData and then updateList with the image token. Each list that arrives
 * shows either the empty page with a retry button or the recycler with a new adapter. Retry runs
 * only updateList. The nested header is registered for coordinated scrolling in onViewInflated and
 * unregistered in onDestroy.
 */
package com.miui.gallery.ai.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiThemeAdapter
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.AiThemeViewModel
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.ui.BaseFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.strategy.ActionBarConfig
import miuix.appcompat.app.strategy.ActionBarSpec
import miuix.appcompat.app.strategy.CommonActionBarStrategy
import miuix.nestedheader.widget.NestedHeaderLayout
import miuix.recyclerview.widget.RecyclerView

class AiThemeSquareFragment: BaseFragment() {

    /**
     * All lateinit views are set in onInflateView, so touching them earlier throws.
     */
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mNestedHeaderLayout: NestedHeaderLayout
    private lateinit var mContentView: View
    private lateinit var mEmptyPage: View
    private lateinit var mRetryButton: Button
    private lateinit var mImage: AiImage
    /**
     * Replaced with a new adapter on every non-empty emission instead of being updated in place.
     */
    private lateinit var mThemeAdapter: AiThemeAdapter


    /**
     * Lazy and scoped to this fragment, so the observer and retry share one instance.
     */
    private val aiThemeViewModel by lazy {
        ViewModelProvider(this).get(AiThemeViewModel::class.java)
    }


    override fun getThemeRes(): Int = R.style.GalleryTheme_AiHomeFragment

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null inflater, mContentView stays unset and the next findViewById throws
        // UninitializedPropertyAccessException.
        if (inflater != null) {
            mContentView = inflater.inflate(
                R.layout.ai_theme_square_page,
                container,
                false
            )
        }

        mRecyclerView =  mContentView.findViewById(R.id.recyclerViewList)
        mNestedHeaderLayout = mContentView.findViewById(R.id.nested_header_layout)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager

        // The !! throws if there is no activity or no person_image extra; the token from this
        // image is needed before any updateList call.
        mImage = activity?.intent?.getParcelableExtra<AiImage>("person_image")!!
        mEmptyPage = mContentView.findViewById(R.id.empty)
        mRetryButton = mContentView.findViewById(R.id.retry)


        // Tied to viewLifecycleOwner, so emissions stop reaching a destroyed view.
        aiThemeViewModel.themeSqure.observe(viewLifecycleOwner) {
            if (it.isEmpty()) {
                mRecyclerView.visibility = View.GONE
                mEmptyPage.visibility = View.VISIBLE
                mRetryButton.visibility = View.VISIBLE
            } else {
                mEmptyPage.visibility = View.GONE
                mRetryButton.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
                mThemeAdapter = AiThemeAdapter(it.toMutableList(), context!!, mImage)
                mRecyclerView.adapter = mThemeAdapter
            }
            // Example: three items with none of type 999 tracks subject_num 3; an empty list
            // tracks 0, since none() is true when the list is empty.
            if (it.none { item -> item.type == 999 }) {
                trackPageViewWithCount(it.size)
            }
        }

        // Default dispatcher keeps both calls off the main thread; initData finishes before the
        // first updateList starts.
        lifecycleScope.launch(Dispatchers.Default) {
            aiThemeViewModel.initData();
            aiThemeViewModel.updateList(mImage.aiImageToken)
        }

        mRetryButton.setOnClickListener { retry() }

        return mContentView
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        registerCoordinateScrollView(mNestedHeaderLayout)
        setCorrectNestedScrollMotionEventEnabled(true)
        actionBar?.apply {
            isResizable = true
            title = getString(R.string.ai_theme_square_title)
            // The override only returns the superclass config and changes no behaviour.
            setActionBarStrategy(object : CommonActionBarStrategy() {
                override fun config(
                    actionBar: ActionBar,
                    actionBarSpec: ActionBarSpec
                ): ActionBarConfig {
                    return super.config(actionBar, actionBarSpec);
                }
            })
        }
    }

    /**
     * Skips initData and assumes the first load already ran it.
     */
    private fun retry() {
        lifecycleScope.launch(Dispatchers.Default) {
            aiThemeViewModel.updateList(mImage.aiImageToken)
        }
    }


    override fun onContentInsetChanged(insets: Rect?) {
        super.onContentInsetChanged(insets)
        // Any non-null inset resets the padding to zero and ignores the inset values.
        insets?.let {
            mContentView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onViewInflated.
        unregisterCoordinateScrollView(mNestedHeaderLayout)
    }

    private fun trackPageViewWithCount(subjectCnt: Int) {
        val map =
            hashMapOf<String, Any>("tip" to "403.113.0.1.31412", "subject_num" to subjectCnt)
        TrackController.trackView(map)
    }
}
