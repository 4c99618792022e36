/*
 * Edits one journal: it finds the journal whose id arrives in the intent, splits its pictures into
 * one cover path and per-group content lists, and shows title, summary and content sections as
 * three adapters joined in a single vertical RecyclerView. The adapters report clicks back through
 * onItemClick, which deletes images or opens the AI text dialog. The screen Y of the current
 * editing view is cached from setEditingBottomView, from scroll changes and from keyboard-hide
 * animations. When the keyboard would cover that view, the list is scrolled up. On a foldable in
 * wide-screen mode a blocking dialog replaces the whole UI.
 */
package com.miui.gallery.journal

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.db.GallerySubDBHelper
import com.miui.gallery.journal.edit.JournalEditAIGeneratingDialog
import com.miui.gallery.journal.edit.JournalEditContentAdapter
import com.miui.gallery.journal.edit.JournalEditSubListAdapter
import com.miui.gallery.journal.edit.JournalEditSummaryAdapter
import com.miui.gallery.journal.edit.JournalEditTitleAdapter
import com.miui.gallery.journal.edit.OnItemClickListener
import com.miui.gallery.journal.model.JournalEntity
import com.miui.gallery.journal.model.PicEntity
import com.miui.gallery.journal.network.JournalAccountManager
import com.miui.gallery.util.ScreenUtils
import miuix.appcompat.app.AlertDialog
import miuix.os.DeviceHelper
import org.json.JSONObject

class JournalEditActivity : BaseActivity(), OnItemClickListener {
    /**
     * -1 means not yet measured; adjustPositionWithIme does nothing while either this field or the
     * next is -1.
     */
    private var mScreenHeight: Int = -1
    /**
     * Holds it[1] from getLocationOnScreen, which is the Y of the view's top edge on screen.
     */
    private var mEditingRegionBottomPosition = -1
    private var mEditingBottomView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mJournalEditTitleAdapter: JournalEditTitleAdapter? = null
    private var mJournalEditSummaryAdapter: JournalEditSummaryAdapter? = null
    private var mJournalEditContentAdapter: JournalEditContentAdapter? = null
    private var mJournal: JournalEntity? = null
    private var mJournalId = -1
    private var mMainImgPath: String? = null
    /**
     * Maps each group key to that group's pictures without the cover; the content adapter receives
     * this same map.
     */
    private var mContentImgList = mutableMapOf<String, MutableList<PicEntity?>>()
    private var mFoldInDialog: AlertDialog? = null

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialog is only created on foldables.
        if (DeviceHelper.isFoldable()) {
            mFoldInDialog = createFoldInDialog()
        }

        // On a foldable's wide screen no layout is set and no data is loaded; only the blocking
        // dialog is shown.
        if (mFoldInDialog != null && DeviceHelper.isWideScreen(this)) {
            mFoldInDialog?.dismiss()
            mFoldInDialog?.show()
        } else {
            setContentView(R.layout.activity_journal_edit)
            initData()
            initView()
            initListener()
        }
    }

    /**
     * When returning in wide-screen mode, the dialog is shown again if it exists and is hidden; on
     * non-foldables it is null and nothing happens.
     */
    override fun onStart() {
        super.onStart()
        if (DeviceHelper.isWideScreen(this)) {
            if (mFoldInDialog?.isShowing == false) {
                mFoldInDialog?.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An exposure is sent on every resume; the type is null when no journal matched the id.
        JournalAccountManager.getUserId().let {
            JournalOneTrackHelper.trackEditingActivityExpose(
                it,
                mJournal?.type
            )
        }
    }

    private fun initData() {
        mScreenHeight = ScreenUtils.getFullScreenHeight(this)
        intent.getIntExtra("id", -1).also {
            // A missing id closes the activity, and mJournalId still takes the -1 value.
            if (it == -1) {
                Log.e("JournalEditActivity", "journalId is -1")
                finish()
            }
            mJournalId = it
        }
        // If ids repeat, the last match wins; if none matches or the list is null, mJournal stays
        // null and the adapters get null fields.
        JournalManager.getJournalList()?.forEach {
            if (it.id == mJournalId) {
                mJournal = it
            }
        }
        initImgData()
    }

    private fun initImgData() {
        mJournal?.picGroups?.let { map ->
            map.forEach { entry ->
                val list = mutableListOf<PicEntity?>()
                entry.value.forEach { picEntity ->
                    if (picEntity.groupId == 0 && picEntity.id == 1) {
                        mMainImgPath = picEntity.path
                    } else {
                        list.add(picEntity)
                    }
                }
                mContentImgList[entry.key] = list
            }
        }
    }

    private fun initView() {
        mRecyclerView = findViewById(R.id.rv_edit)
        mLayoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        mRecyclerView?.layoutManager = mLayoutManager

        mJournalEditTitleAdapter = JournalEditTitleAdapter(
            this,
            mMainImgPath,
            mJournal?.title,
            mJournal?.date,
            mJournal?.location,
            mJournalId
        ).apply {
            setOnItemClickListener(this@JournalEditActivity)
        }
        mJournalEditSummaryAdapter = JournalEditSummaryAdapter(
            this,
            mJournal?.summary,
            mJournal?.coordinates,
            mJournalId
        ).apply {
            setOnItemClickListener(this@JournalEditActivity)
        }
        mJournalEditContentAdapter =
            JournalEditContentAdapter(
                this,
                mJournalId,
                mContentImgList
            ).apply {
                setOnItemClickListener(this@JournalEditActivity)
            }
        // The order of the adapters here is the order on screen: title, then summary, then
        // content.
        mRecyclerView?.adapter = ConcatAdapter(
            mJournalEditTitleAdapter,
            mJournalEditSummaryAdapter,
            mJournalEditContentAdapter
        )
    }

    private fun initListener() {
        ViewCompat.setWindowInsetsAnimationCallback(
            window.decorView,
            object : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
                private var isImeVisible = false
                private var imeHeight = 0
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    // Called on each animation frame; onEnd acts on the values from the last
                    // frame.
                    isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                    imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    return insets
                }

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    super.onEnd(animation)
                    if (isImeVisible) {
                        adjustPositionWithIme(imeHeight)
                    } else {
                        // After the keyboard hides, the resting position is measured again so the
                        // next keyboard show compares against it.
                        IntArray(2).let {
                            mEditingBottomView?.getLocationOnScreen(it)
                            //键盘隐藏更新一次输入部件底部距离顶部距离
                            Log.d(
                                "JournalEditActivity",
                                "updateBottomPosition: ${it[1]}"
                            )
                            mEditingRegionBottomPosition = it[1]
                        }
                    }
                }
            })
        //监听RecyclerView滚动,更新输入部件底部距离顶部距离
        mRecyclerView?.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY != oldScrollY) {
                IntArray(2).let {
                    mEditingBottomView?.getLocationOnScreen(it)
                    mEditingRegionBottomPosition = it[1]
                }
            }
        }
    }

    override fun onItemClick(view: View, position: Int, item: Any) {
        // Clicks that arrive while the activity is closing are ignored.
        if (isFinishing || isDestroyed) {
            return
        }
        when (view.id) {
            R.id.iv_delete -> {
                // A delete click passes the sub-list ViewHolder as item, and position selects the
                // image to remove.
                if (item is JournalEditSubListAdapter.ViewHolder) {
                    item.deleteImg(position)
                }
            }

            R.id.iv_ai_generate -> {
                if (item == null) {
                    return
                }
                JournalEditAIGeneratingDialog(
                    this,
                    R.style.JournalEditAIGeneratingDialog,
                    getData(),
                    item,
                    mJournalId
                ).show()
            }
        }
    }

    /**
     * Builds a JSON object with the journal's date, its location and a list of tag results for
     * every picture in every group. Because it reads picGroups rather than mContentImgList, the
     * cover picture is included. All double quotes are then stripped, so {"k":"v"} becomes {k:v}.
     */
    private fun getData(): String {
        val jsonObject = JSONObject()
        jsonObject.put("时间", mJournal?.date)
        jsonObject.put("地点", mJournal?.location)
        val content = mutableListOf<Any>()
        mJournal?.picGroups?.values?.forEach {
            it.forEach { picEntity ->
                content.add(GallerySubDBHelper.instance.getTagsFromId(picEntity.mediaId))
            }
        }
        jsonObject.put("内容", content.toString())
        return jsonObject.toString().replace("\"", "")
    }

    private fun adjustPositionWithIme(imeHeight: Int) {
        if (mScreenHeight == -1 || mEditingRegionBottomPosition == -1) {
            return
        }
        // For example, with a screen of 2400, a keyboard of 900 and a position of 1800, the
        // visible limit is 1500 and diff is 300. scrollBy(0, 300) then moves the content up.
        if (mScreenHeight - imeHeight < mEditingRegionBottomPosition) {
            //使输入部件底部距离顶部距离等于屏幕高度减去键盘高度
            mLayoutManager?.findFirstVisibleItemPosition()
            // diff is recomputed after each scroll from the cached position, which changes only if
            // the scroll listener updates it. The loop stops when diff reaches zero or after 100
            // passes.
            var diff = mEditingRegionBottomPosition - (mScreenHeight - imeHeight)
            for (i in 0 until 100) {
                if (diff == 0) {
                    break
                }
                mRecyclerView?.scrollBy(0, diff)
                diff = mEditingRegionBottomPosition - (mScreenHeight - imeHeight)
            }
        }
    }

    /**
     * Measures at once, so a keyboard adjustment can work before any scroll happens.
     */
    fun setEditingBottomView(view: View) {
        mEditingBottomView = view
        IntArray(2).let {
            mEditingBottomView!!.getLocationOnScreen(it)
            mEditingRegionBottomPosition = it[1]
        }
    }

    /**
     * Setting -1 turns off adjustPositionWithIme until a new view is set.
     */
    fun resetEditingBottomView() {
        mEditingBottomView = null
        mEditingRegionBottomPosition = -1
    }

    override fun onDestroy() {
        resetEditingBottomView()
        // The adapter is detached from the RecyclerView before the base class destroys the
        // activity.
        mRecyclerView?.adapter = null
        super.onDestroy()
    }

    /**
     * The dialog is not cancelable, so back presses and outside touches cannot dismiss it; its
     * only button finishes the activity.
     */
    private fun createFoldInDialog(): AlertDialog {
        return AlertDialog.Builder(this).setTitle("重要提示")
            .setMessage("Xiaomi MIX Fold 系列内屏暂未适配，请切换外屏使用。")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                finish()
            }
            .setCancelable(false)
            .create()
    }
}
