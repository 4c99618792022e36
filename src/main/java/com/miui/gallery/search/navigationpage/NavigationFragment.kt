package com.miui.gallery.search.navigationpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.query.QueryPackageHelper
import com.miui.gallery.search.core.resultprocessor.SearchNavigationResultProcessor
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.Suggestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.Fragment

/**
 * The navigation page, shown while the query is empty: the sections that the navigation sources
 * give for the library (guide words, history ...), merged by the navigation result processor, then
 * the AI analysis tip (a SearchTipView, shown while the analysis runs). A tap on a guide word or a
 * history item searches for it; the history can be cleared.
 */
class NavigationFragment : Fragment() {

    /** Whoever searches for a word tapped on this page (the search activity). */
    interface OnSearchWordListener {
        fun onSearchWord(guideWord: SearchGuideWord)
    }

    lateinit var viewModel: NavigationViewModel
        private set
    var adapter: NavigationPageAdapter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[NavigationViewModel::class.java]
        viewModel.attach(this)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.navigation_fragment, container, false)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        val list: RecyclerView = view.findViewById(R.id.list)!!
        val pageAdapter = NavigationPageAdapter(NavigationPageViewFactory2(viewModel))
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = pageAdapter
        adapter = pageAdapter
        viewModel.historyLivaData.observe(viewLifecycleOwner) {
            if (it === NavigationViewModel.CLEAR_HISTORY) {
                pageAdapter.clearHistory()
            } else if (it is BaseSuggestionSection) {
                showHistory(it)
            }
        }
        viewModel.guideWordResetResult.observe(viewLifecycleOwner) { pageAdapter.resetGuideWordSuccess(it) }
        viewModel.guideWordClickData.observe(viewLifecycleOwner) {
            (activity as? OnSearchWordListener)?.onSearchWord(it)
        }
        load()
    }

    /** Asks the navigation sources again and shows what they give. */
    fun load() {
        lifecycleScope.launch {
            val sections = withContext(Dispatchers.IO) {
                val queryInfo = QueryInfo.Builder(SearchConstants.SearchType.SEARCH_TYPE_NAVIGATION).build()
                val sourceResults = QueryPackageHelper.getQueryResultSync(queryInfo)?.sourceResults.orEmpty()
                val flatData = SearchNavigationResultProcessor().process(sourceResults).data?.flatData
                ArrayList<Suggestion>(flatData.orEmpty()).also {
                    it.add(tipSection())
                    viewModel.tryFetchHintContent(it)
                }
            }
            adapter?.addDataToFirst(sections)
        }
    }

    private fun showHistory(history: BaseSuggestionSection) {
        val pageAdapter = adapter ?: return
        val data = pageAdapter.allData
        val index = data.indexOfFirst { it.sectionType == SearchConstants.SectionType.SECTION_TYPE_HISTORY }
        if (index >= 0) {
            data[index] = history
            pageAdapter.notifyItemChanged(index)
        } else {
            pageAdapter.reQueryHistoryAndSetAiProgressTipFinish(history, tipSection())
        }
    }

    private fun tipSection() = BaseSuggestionSection(null,
        SearchConstants.SectionType.SECTION_TYPE_SEARCH_TIP_PROGRESS.name, null)
}
