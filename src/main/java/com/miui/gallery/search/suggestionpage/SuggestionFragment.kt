package com.miui.gallery.search.suggestionpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.query.QueryPackageHelper
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper
import com.miui.gallery.search.core.resultprocessor.SectionedResultProcessor2
import com.miui.gallery.search.core.source.local.LocalMergeAILocationDailySource
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.resultpage.IResultMediaItemClickListener
import com.miui.gallery.search.resultpage.SearchResultMediaView
import com.miui.gallery.search.resultpage.SearchResultPageViewFactory
import com.miui.gallery.search.resultpage.SuggestionResultAdapter
import com.miui.gallery.search.utils.NluUtil
import com.miui.gallery.search.utils.SearchActionUtils
import com.miui.gallery.search.utils.SearchClipManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.app.Fragment

/**
 * The result page: the query's results as the result processor packs them (the banner of grouped
 * results, the title with the count, the media grid), or the page's empty state when nothing
 * matches. A tap on a media item opens the photo page over the results; a tap on a result keeps the
 * query in the history.
 */
class SuggestionFragment : Fragment(), IResultMediaItemClickListener {

    lateinit var viewModel: SuggestionViewModel
        private set
    var adapter: SuggestionResultAdapter? = null
        private set
    private var mResultList: RecyclerView? = null
    private var mEmptyView: View? = null
    private var mQueryText: String = ""
    private var mQueryJob: Job? = null
    var multiChoiceHelper: SearchResultMultiChoiceHelper? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[SuggestionViewModel::class.java]
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.search_result_fragment, container, false)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        val list: GalleryRecyclerView = view.findViewById(R.id.photo_list)!!
        mEmptyView = view.findViewById(R.id.empty_view)
        val spanCount = resources.getInteger(R.integer.search_realtime_show_count_of_line)
        val factory = SearchResultPageViewFactory(this, resources.displayMetrics.widthPixels / spanCount)
        val resultAdapter = SuggestionResultAdapter(factory)
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Media items share a line; every other item (banner, title) takes a whole one.
                return if (resultAdapter.getItemViewType(position) == 5) 1 else spanCount
            }
        }
        list.layoutManager = layoutManager
        list.adapter = resultAdapter
        // A tap on a media result opens it, a long press enters the choice mode over the results.
        multiChoiceHelper = SearchResultMultiChoiceHelper(viewModel, this).also { it.attach(list, null) }
        adapter = resultAdapter
        mResultList = list
        viewModel.resultLiveData.observe(viewLifecycleOwner) { showResult(it) }
        viewModel.nluParseLiveData.observe(viewLifecycleOwner) { startDataLoader(it) }
        viewModel.startObserverMediaChange()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.removeAiObserver(this)
        viewModel.resetState()
    }

    fun getQueryText(): String = mQueryText

    /** Searches for the text: the view model parses it, then the sources are asked. */
    fun query(text: String) {
        mQueryText = text
        viewModel.readyToStartDataLoader(SearchConstants.SearchType.SEARCH_TYPE_SEARCH, text, false, null)
    }

    private fun startDataLoader(args: Bundle) {
        val text = args.getString("data_loader_extra_text") ?: return
        // A parse that finishes after a newer query was typed is dropped.
        if (text != mQueryText) {
            return
        }
        @Suppress("DEPRECATION")
        val searchType = args.getSerializable("data_loader_extra_type") as? SearchConstants.SearchType
            ?: SearchConstants.SearchType.SEARCH_TYPE_SEARCH
        mQueryJob?.cancel()
        mQueryJob = lifecycleScope.launch(Dispatchers.IO) {
            // As every query starts: a running incremental search stops and the previous query's
            // media (that the AI search leans on) are forgotten.
            SearchClipManager.getInstance().cancelIncrementalSearchTask()
            LocalMergeAILocationDailySource.clearHistoryData()
            val builder = QueryInfo.Builder(searchType).addParam("query", text)
            if (args.getBoolean("data_loader_extra_enable_shortcut")) {
                builder.addParam("enableShortcut", "true")
            }
            val queryInfo = NluUtil.parseQueryInfo(builder.build(), args.getBundle("data_nlu_bundle"))
            val sourceResults = QueryPackageHelper.getQueryResultSync(queryInfo)?.sourceResults.orEmpty()
            val result = SectionedResultProcessor2().process(sourceResults)
            val data = result.data?.flatData.orEmpty()
            DefaultLogger.d(TAG, "query $text gives ${data.size} items")
            if (text != mQueryText) {
                return@launch
            }
            viewModel.allResult = ArrayList(data)
            viewModel.resultLiveData.postValue(viewModel.allResult)
        }
    }

    private fun showResult(result: List<Suggestion>) {
        adapter?.dispatchData(ArrayList(result))
        mResultList?.let { multiChoiceHelper?.refreshAdapter(it) }
        mEmptyView?.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Opens the photo page on the tapped media item, over every media item of the results. */
    fun onClickMediaItem(suggestion: Suggestion, position: Int, isInActionMode: Boolean, view: SearchResultMediaView) {
        val list = mResultList ?: return
        val mediaItems = viewModel.allResult.filter {
            SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(it.sectionType)
        }
        recordHistoryOnClick(suggestion)
        viewModel.clickMediaItem(requireActivity(), suggestion, mediaItems, list, isInActionMode)
    }

    /** Keeps the query in the history, with the results' media and icon. */
    override fun recordHistoryOnClick(suggestion: Suggestion) {
        val activity = activity as? AppCompatActivity ?: return
        val text = mQueryText
        if (text.isEmpty()) {
            return
        }
        val all = viewModel.allResult
        SearchActionUtils.createHistory(activity, text, SearchActionUtils.getAllMedias(all),
            SearchActionUtils.getIcon(all), null)
    }

    companion object {
        private const val TAG = "SuggestionFragment"
    }
}
