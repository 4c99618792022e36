/*
 * Shows a swipeable list of AI-generated photos, one full-size zoomable image per page, and lets
 * the user upgrade a non-HD photo to an HD version on demand. Binding loads the image, then uses a
 * second, preload-only Glide request whose ready callback decides whether to show the enhancement
 * bar. Tapping the bar blurs the image, starts an 18-second countdown on the main thread and runs
 * the enhancement request on the IO dispatcher. Whichever finishes first wins: a returned bitmap
 * cancels the timer and is shown, while the timer's end restores the original image. Each holder's
 * countDown field tells callbacks whether they still own that holder.
 */
package com.miui.gallery.ai.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel
import com.miui.gallery.ai.viewmodel.Photo
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.glide.load.resource.bitmap.GaussianColorBlur
import com.miui.gallery.util.GalleryUtils

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.androidbasewidget.widget.ProgressBar

import org.json.JSONArray
import org.json.JSONObject

/**
 * photos are mutated in place by performNetworkRequest, so later reads of imageUrl and isHd see
 * the HD file once it is saved. The clicked flag is shared by all pages, not tracked per holder.
 */
class AiPhotoPagerAdapter(private val activity: Activity, private val photos: List<Photo>,val theme: Theme, val source: String): RecyclerView.Adapter<AiPhotoPagerAdapter.PhotoViewHolder>() {
    private var clicked = false
    private lateinit var mContext: Context
    /**
     * Wraps one page's views. startLoading, stopLoading and finishLoading only switch which bar
     * icons are visible, and finishLoading also hides the whole bar.
     */
    inner class PhotoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView: PhotoView = itemView.findViewById(R.id.photo_image_view)
        val generationBar: RelativeLayout = itemView.findViewById(R.id.photo_generation)
        val textView: TextView = itemView.findViewById(R.id.generation_text)
        private val icon: ImageView = itemView.findViewById(R.id.generation_icon)
        private val icon_finish: ImageView = itemView.findViewById(R.id.photo_generation_finish)
        private val loadingBar: ProgressBar = itemView.findViewById(R.id.generation_loading)
        /**
         * Set to the timer of the latest enhancement attempt and cleared on recycle. Timer
         * callbacks and the coroutine compare against it by identity to tell whether the holder
         * still belongs to them.
         */
        var countDown: CountDownTimer? = null
        fun startLoading() {
            icon.visibility = View.INVISIBLE
            icon_finish.visibility = View.INVISIBLE
            loadingBar.visibility = View.VISIBLE
        }
        fun stopLoading() {
            icon.visibility = View.VISIBLE
            icon_finish.visibility = View.INVISIBLE
            loadingBar.visibility = View.INVISIBLE
        }
        fun finishLoading() {
            generationBar.visibility = View.INVISIBLE
            icon_finish.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ai_photo_image_view, parent, false)
        // Stops the system's force-dark mode from recoloring the loading spinner.
        view.findViewById<ProgressBar>(R.id.generation_loading).setForceDarkAllowed(false)
        // Kept for the timer callbacks and onViewRecycled; a holder is always created before
        // either can run, so the lateinit field is set by then.
        mContext = parent.context
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {

        val photo = photos[position]
        Glide.with(GalleryApp.sGetAndroidContext())
            .load(photo.imageUrl)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.imageView)

        // Leaving the photo view through its exit gesture closes the whole screen.
        holder.imageView.setOnExitListener {
            activity.finish()
        }
        // This second request is only preloaded into Glide's cache. Its purpose is the
        // onResourceReady callback, which sets up the bar only after the image is actually
        // available.
        Glide.with(GalleryApp.sGetAndroidContext())
            .load(photo.imageUrl)
            .listener(object : RequestListener<Drawable>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on with its default failure handling, and
                    // no bar is configured.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // An HD photo needs no enhancement, so the bar is hidden and only the finished
                    // icon shows.
                    if (photo.isHd) {
                        holder.finishLoading()
                    }
                    else {
                        holder.generationBar.visibility = View.VISIBLE
                        holder.stopLoading()

                        holder.generationBar.setOnClickListener {
                            // Blocks a second tap while a request is in flight. Only the timer's
                            // onFinish makes the bar clickable again.
                            holder.generationBar.isClickable = false
                            clicked = true
                            // Clears the current image and reloads the same URL through a blur
                            // transform, which serves as the in-progress look until a result or a
                            // timeout replaces it.
                            Glide.with(GalleryApp.sGetAndroidContext())
                                .clear(holder.imageView)
                            Glide.with(GalleryApp.sGetAndroidContext())
                                .load(photo.imageUrl)
                                .fitCenter()
                                .transform(GaussianColorBlur(83, Color.parseColor("#335C5C5C")))
                                .transition(DrawableTransitionOptions.withCrossFade(50))
                                .into(holder.imageView)
                            // The timer starts before the request runs on the IO dispatcher. If
                            // the request returns null or throws before saving, the timer keeps running, and its
                            // onFinish puts back the original image and re-enables the bar.
                            GlobalScope.launch(Dispatchers.Main) {
                                // A new timer replaces any earlier one in holder.countDown, so
                                // callbacks from an older attempt fail their identity checks and
                                // leave the holder alone.
                                var countDown = startCountdown(holder, photo.imageUrl)
                                holder.countDown = countDown
                                try {
                                    countDown.start()
                                    val bitmap = withContext(Dispatchers.IO){
                                        performNetworkRequest(photo)
                                    }
                                    if (bitmap != null) {
                                        countDown.cancel()
                                        // If the holder was recycled (countDown nulled) or
                                        // retapped, this result no longer belongs here. The HD
                                        // file is still saved and the Photo updated, though.
                                        if (holder.countDown !== countDown) return@launch
                                        holder.finishLoading()
                                        Glide.with(GalleryApp.sGetAndroidContext())
                                            .clear(holder.imageView)
                                        Glide.with(GalleryApp.sGetAndroidContext())
                                            .load(bitmap)
                                            .fitCenter()
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(holder.imageView)
                                    }
                                } catch (_: Exception) {
                                    // The HD file was already saved and the Photo updated, so it is shown.
                                    if (photo.isHd) {
                                        countDown.cancel()
                                        if (holder.countDown !== countDown) return@launch
                                        holder.finishLoading()
                                        Glide.with(GalleryApp.sGetAndroidContext())
                                            .load(photo.imageUrl)
                                            .fitCenter()
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(holder.imageView)
                                    }
                                }
                            }
                        }
                    }
                    // False lets Glide finish the preload normally; the listener only observes it.
                    return false
                }
            })
            .preload()
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    /**
     * Runs on the IO dispatcher, because it decodes a file and makes a network call. imageUrl must
     * be a local file path here. mError == 0 counts as success, and a success is recorded here. A
     * failure is recorded once, when the countdown finishes.
     */
    fun performNetworkRequest(photo: Photo): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(photo.imageUrl)
        val responseData = RequestUtils.requestEnchaneImage(bitmap, theme.sceneName, theme.id)
        val success =  responseData.mError == 0
        if (success) trackEnhanceStat(theme, source, success)
        if (success) {
            val hdPicUri = AiGalleryUtil.savePicToFileInSha1({ outputStream ->
                GalleryUtils.saveBitmapToOutputStream(
                    responseData.mData,
                    Bitmap.CompressFormat.JPEG, outputStream
                )
            })
            if (hdPicUri != null){
                // The saved file name from savePicToFileInSha1 is put under a fixed app directory
                // to form the path the adapter will load later.
                val fullPath = "/sdcard/Android/data/com.miui.gallery/files/ai_creation/$hdPicUri"
                photo.imageUrl = fullPath
                photo.isHd = true
                // The record is looked up by creationId, and its extraInfo JSON keeps one entry
                // per photo in the "imageInfo" array, keyed by fileNo. With no record found, only
                // the in-memory Photo changes.
                val record = GalleryEntityManager.getInstance().find(CreationRecord::class.java,"creation_id = ?", arrayOf(photo.creationId))
                if (record!= null){
                    val extraInfo = record.extraInfo
                    // Empty or null extraInfo starts from a new object and a new array. Otherwise
                    // the array is read from the existing JSON, and getJSONArray throws if
                    // "imageInfo" is absent.
                    val jsonObject = if (extraInfo.isNullOrEmpty()){
                        JSONObject()
                    }else{
                        JSONObject(extraInfo)
                    }
                    val jsonArray = if (extraInfo.isNullOrEmpty()){
                        JSONArray()
                    }else{
                        jsonObject.getJSONArray("imageInfo")
                    }
                    // Linear search for this photo's entry. For example, with entries fileNo 1 and
                    // 2 and photo.id 2, index becomes 1; with no match it stays -1 and a fresh
                    // object is used.
                    var index = -1
                    for (i in 0 until  jsonArray.length()){
                        val curObject = jsonArray.getJSONObject(i)
                        if(curObject.getInt("fileNo") == photo.id){
                            index = i
                            break;
                        }
                    }
                    val photoJsonObject = if (index >= 0) jsonArray.getJSONObject(index) else JSONObject()
                    // put mutates and returns the same object, so an existing entry keeps its
                    // other fields while these four are overwritten.
                    val newObject = photoJsonObject.put("fileNo",photo.id)
                        .put("imageUrl", hdPicUri)
                        .put("isHd", true)
                        .put("status", AiCreationPreViewViewModel.STATE_SUCCESS)
                    // The old entry is removed and the updated one appended. For example, updating
                    // index 0 in [a, b] yields [b, a'], so entry order is not preserved.
                    if (index >= 0) jsonArray.remove(index)
                    jsonArray.put(newObject)
                    jsonObject.put("imageInfo",jsonArray)
                    record.extraInfo = jsonObject.toString()
                    GalleryEntityManager.getInstance().update(record)
                }
            }
            return responseData.mData
        }
        return null
    }
    fun startCountdown(holder: PhotoViewHolder, url: String): CountDownTimer {
        // 18-second deadline with one-second ticks.
        val deadline = TimeUnit.SECONDS.toMillis(18);
        return object : CountDownTimer(deadline,1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks from a superseded or recycled timer do nothing.
                if (holder.countDown !== this) return
                // Truncates toward zero: at 17,400 ms left it shows 17. The same number selects
                // the plural form and fills the text.
                val remainTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                holder.textView.text = mContext.resources.getQuantityString(R.plurals.ai_enhance_bar_waiting,
                    remainTime.toInt(), remainTime)
                holder.startLoading()
            }

            override fun onFinish() {
                // A timeout is recorded and the toast shown even when the holder has moved on,
                // since these two lines run before the ownership check. This makes the timer the
                // single place a failure is tracked.
                trackEnhanceStat(theme, source, false)
                AiToastUtils.makeText(mContext, mContext.getString(R.string.ai_enhance_bar_failed))
                if (holder.countDown !== this) return
                holder.textView.text = mContext.getString(R.string.ai_enhance_bar_default)
                holder.stopLoading()
                // Reloads the un-blurred original from the url captured at tap time, then
                // re-enables the bar for another try.
                Glide.with(GalleryApp.sGetAndroidContext())
                    .load(url)
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageView)
                holder.generationBar.isClickable = true
                clicked = true
            }
        }
    }

    override fun onViewRecycled(holder: PhotoViewHolder) {
        super.onViewRecycled(holder)
        // Nulling countDown detaches any running timer and coroutine from this holder, and the bar
        // text is reset for reuse.
        if (holder.countDown != null) {
            holder.countDown = null
            holder.textView.text = mContext.getString(R.string.ai_enhance_bar_default)
        }
        // Once any enhancement has been tapped, recycled holders have their Glide image cleared,
        // so a blurred or stale image does not carry over to the next bind.
        if (clicked) {
            Glide.with(GalleryApp.sGetAndroidContext()).clear(holder.imageView)
        }
    }

    /**
     * Reflects the HD file path after a successful enhancement, because the Photo is updated in
     * place.
     */
    fun getPhotoPath(position: Int): String {
        return this.photos[position].imageUrl
    }

    fun getPhotoHd(position: Int):Boolean{
        return this.photos[position].isHd
    }
    /**
     * A blank sceneName fills both subject levels with the free-title constant. Otherwise level 2
     * is the scene and level 1 is the theme name.
     */
    fun trackEnhanceStat(theme: Theme, source: String, isSuccess: Boolean) {
        val trackMap = HashMap<String, Any>()
        trackMap["type"] = source
        if (theme.sceneName.isBlank()) {
            trackMap["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            trackMap["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
        } else {
            trackMap["subject_name_level2"] = theme.sceneName
            trackMap["subject_name_level1"] = theme.themeName
        }
        trackMap["tip"] = "403.119.0.1.31443"
        trackMap["status"] = if (isSuccess) AiTrackUtils.AI_CREAION_DETAIL_SUCCESS
        else AiTrackUtils.AI_CREAION_DETAIL_FAILED
        TrackController.trackStats(trackMap)
    }
}
