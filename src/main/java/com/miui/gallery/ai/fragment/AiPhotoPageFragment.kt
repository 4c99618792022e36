/*
 * Shows a swipeable pager of AI-generated photos taken from the launching activity's intent, with
 * a sliding page indicator, and saves the current photo as a watermarked JPEG. onInflateView reads
 * the intent extras and hands the photo list to the view model on a worker thread. The view
 * model's photos LiveData, observed in onViewInflated, then builds the adapter and wires the page
 * callback. The save button, the page callback and both tracking methods read mViewPagerAdapter,
 * so they only work once that observer has run. Saving decodes the source, draws the watermark
 * into its bottom-right corner, writes the file and queues a media scan.
 */
package com.miui.gallery.ai.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.OriginalViewPager2
import com.miui.gallery.R
import com.miui.gallery.ai.adapter.AiPhotoPagerAdapter
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.viewmodel.AiPhotoPageViewModel
import com.miui.gallery.ai.viewmodel.Photo
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.ai.widget.SlidingPageIndicator
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.constants.StorageConstants
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import kotlin.properties.Delegates
import miuix.viewpager2.widget.ViewPager2

class AiPhotoPageFragment : BaseFragment() {
    private lateinit var mContentView: View
    private lateinit var mViewPager: ViewPager2
    private lateinit var mIndicator: SlidingPageIndicator
    private lateinit var mViewPagerAdapter: AiPhotoPagerAdapter
    private lateinit var mTheme: Theme
    private lateinit var mSource: String
    /**
     * Delegates.notNull makes any read before onInflateView assigns it throw
     * IllegalStateException.
     */
    private var mDefaultPos: Int by Delegates.notNull()
    private lateinit var mSaveButton: View

    /**
     * Lazy, so the fragment-scoped view model is only fetched on first use, which is the
     * worker-thread post in onInflateView.
     */
    private val aiPhotoPageViewModel: AiPhotoPageViewModel by lazy {
        ViewModelProvider(this)[AiPhotoPageViewModel::class.java]
    }

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mContentView is only assigned when an inflater is supplied, and the findViewById calls
        // below need it set.
        if (inflater != null) {
            mContentView = inflater.inflate(R.layout.ai_photo_page, container, false)
        }
        mViewPager = mContentView.findViewById(R.id.ai_photo_view)
        mIndicator = mContentView.findViewById(R.id.indicator)
        val bundleList: ArrayList<Photo>? = activity?.intent?.getParcelableArrayListExtra(
            "data"
        )
        // The !! calls throw if the fragment has no activity or if the theme or source extras are
        // missing. current_index falls back to 0 when it is absent.
        mDefaultPos = activity?.intent?.getIntExtra("current_index", 0)!!
        mTheme = activity?.intent?.getParcelableExtra<Theme>("theme")!!
        mSource = activity?.intent?.getStringExtra("source")!!
        // The list goes to the view model off the main thread and comes back through the photos
        // observer. A missing data extra becomes an empty list.
        ThreadManager.getWorkHandler().post {
            aiPhotoPageViewModel.updateList(bundleList ?: ArrayList())
        }
        mSaveButton = mContentView.findViewById(R.id.ai_photo_save)
        val text = mSaveButton.findViewById<TextView>(R.id.text)
        text.text = getString(R.string.operation_save)
        // Saves whichever page is showing when tapped, passing its path and HD flag from the
        // adapter. This needs the observer to have created mViewPagerAdapter first.
        mSaveButton.throttleClick {
            save(
                mViewPagerAdapter.getPhotoPath(mViewPager.currentItem),
                mViewPagerAdapter.getPhotoHd(mViewPager.currentItem)
            )
        }
        return mContentView
    }

    private val mPageChangeListener = object : OriginalViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Wraps the position by the item count. For example, with 5 photos, position 7 selects
            // indicator dot 2.
            mIndicator.setCurPos(position % (mViewPager.adapter?.itemCount ?: mDefaultPos))
            trackPageView(mTheme)
        }
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Every emission builds a new adapter, resets the pager and indicator to mDefaultPos, and
        // sizes the indicator to the list.
        aiPhotoPageViewModel.photos.observe(viewLifecycleOwner) {
            mViewPagerAdapter = activity?.let { context ->
                AiPhotoPagerAdapter(
                    context,
                    it,
                    mTheme,
                    mSource
                )
            }!!
            mIndicator.setStyle(Color.WHITE, 128, it.size)
            mViewPager.adapter = mViewPagerAdapter
            mViewPager.setCurrentItem(mDefaultPos, false)
            mIndicator.setDefaultPos(mDefaultPos)
            // Unregistering first stops repeated emissions from stacking duplicate callbacks,
            // which would fire each page event more than once.
            mViewPager.unregisterOnPageChangeCallback(mPageChangeListener)
            mViewPager.registerOnPageChangeCallback(mPageChangeListener)
        }
    }

    /**
     * All work, including tracking, runs on the work handler. The file name is the current epoch
     * milliseconds under the AI-creative directory of the prior storage. HD photos get 12dp
     * padding, others 6dp.
     */
    private fun save(photoPath: String, isHd: Boolean) {
        ThreadManager.getWorkHandler().post {
            trackPageClick(mTheme, AiTrackUtils.AI_CLICK_ELEMENT_NAME_SAVE)

            val savePath = StorageUtils.getPathInPriorStorage(StorageConstants.RELATIVE_DIRECTORY_AI_CREATIVE) +
                    "/" + System.currentTimeMillis() + ".jpg"
            val operation: FileOperation = FileOperation.begin(TAG, "doSaving")
            operation.use {
                val savePhoto = createWaterMaskRightBottom(
                    photoPath,
                    savePath,
                    CommonUtil.dpToPx(
                        if (isHd) 12f else 6f
                    ).toFloat(),
                    CommonUtil.dpToPx(
                        if (isHd) 12f else 6f
                    ).toFloat(), isHd
                )
                // A non-null result means the JPEG was written. Only then is the path scanned and
                // the operation's action applied.
                if (savePhoto != null) {
                    AiToastUtils.makeText(
                        context,
                        getString(R.string.ai_creation_save_success_msg)
                    )
                    ScannerEngine.getInstance().scanPathAsync(savePath, 2)
                    operation.applyAction(savePath).run()
                } else {
                    AiToastUtils.makeText(
                        context,
                        getString(R.string.ai_creation_save_failed_msg)
                    )
                }
            }
        }
    }

    /**
     * Returns the written file's absolute path, or null in three cases: the source fails to
     * decode, it is smaller than 91dp by 30dp, or writing throws IOException.
     */
    private fun createWaterMaskRightBottom(
        from_path: String, to_path: String?, paddingX: Float,
        paddingY: Float, isHd: Boolean
    ): String? {
        val src = BitmapFactory.decodeFile(from_path) ?: return null
        // For example, at a density where 91dp is 273px, a 200px-wide source is rejected here.
        if (src.width < CommonUtil.dpToPx(91f) || src.height < CommonUtil.dpToPx(30f)) {
            DefaultLogger.e(TAG, "origin picture size error")
            return null
        }
        // The !! throws if the fragment is detached (context is null) when this runs on the worker
        // thread.
        val watermark = context?.getDrawable(R.drawable.ai_water_mask)?.let { drawable ->
            drawableToBitmap(
                drawable
            )
        }!!
        // Non-HD photos get the watermark at half size
        val watermarkScale = if (!isHd) {
            Bitmap.createScaledBitmap(watermark, watermark.width / 2, watermark.height / 2, true)
        } else {
            watermark
        }

        // The copy uses the source's own size and config, so the output keeps its dimensions.
        val newb = Bitmap.createBitmap(src.width, src.height, src.config)
        val canvas = Canvas(newb)
        canvas.drawBitmap(src, 0f, 0f, null)
        // Places the watermark's bottom-right corner at the padding from the image's bottom-right.
        // For example, a 1080x1440 source, a 200x60 watermark and 36px padding draw at (844,
        // 1344).
        canvas.drawBitmap(
            watermarkScale,
            (src.width - watermarkScale.width) - paddingX, (src.height - watermarkScale.height) - paddingY, null
        )
        try {
            // Creates the target directory before opening the stream, since FileOutputStream does
            // not create parent folders.
            FileOperation.begin(TAG, "createFile").use { operation ->
                operation.ensureDirAction(
                    StorageUtils.getPathInPriorStorage(StorageConstants.RELATIVE_DIRECTORY_AI_CREATIVE), false
                ).run()
            }
            val save_file = File(to_path)
            val saveFileStream = FileOutputStream(save_file)
            // JPEG at quality 100. The stream is closed only on this success path.
            newb.compress(Bitmap.CompressFormat.JPEG, 100, saveFileStream)
            saveFileStream.flush()
            saveFileStream.close()
            return save_file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Sizes the bitmap to the drawable's intrinsic size. Opaque drawables use RGB_565 because
        // they need no alpha channel; all others use ARGB_8888 to keep transparency.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * Only records the back click. The caller handles the navigation itself.
     */
    fun handleBackPress() {
        trackPageClick(mTheme, AiTrackUtils.AI_CLICK_ELEMENT_NAME_BACK)
    }

    private fun trackPageView(theme: Theme) {
        val dataMap: HashMap<String, Any> = HashMap()
        dataMap["tip"] = "403.118.0.1.31427"
        // A blank scene name marks a free-form theme, so both subject levels get the free title.
        // Otherwise level1 is the theme name and level2 is the scene name.
        if (theme.sceneName.isBlank()) {
            dataMap["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            dataMap["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
        } else {
            dataMap["subject_name_level2"] = theme.sceneName
            dataMap["subject_name_level1"] = theme.themeName
        }
        // Records the HD flag of the currently shown page, which requires the adapter to exist.
        dataMap["photo_type"] = mViewPagerAdapter.getPhotoHd(mViewPager.currentItem)
        dataMap["type"] = mSource
        TrackController.trackView(dataMap)
    }

    private fun trackPageClick(theme: Theme, elementName: String) {
        val dataMap: HashMap<String, Any> = HashMap()
        // Uses the same subject and type fields as the view event, with a different tip and an
        // added element_name.
        dataMap["tip"] = "403.118.1.1.31428"
        if (theme.sceneName.isBlank()) {
            dataMap["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            dataMap["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
        } else {
            dataMap["subject_name_level2"] = theme.sceneName
            dataMap["subject_name_level1"] = theme.themeName
        }
        dataMap["photo_type"] = mViewPagerAdapter.getPhotoHd(mViewPager.currentItem)
        dataMap["element_name"] = elementName
        dataMap["type"] = mSource
        TrackController.trackClick(dataMap)
    }

    companion object {
        private const val TAG = "AiPhotoPageFragment"
    }
}
