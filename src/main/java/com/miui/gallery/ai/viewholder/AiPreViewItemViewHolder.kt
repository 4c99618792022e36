/*
 * Shows one AI preview tile in one of four states: loading, success, failed and allFailed. Each
 * state sets the visibility of every child, the image content and the click handler, so the states
 * can follow one another in any order. Construction starts in loading. States that show no loaded
 * image first clear the ImageView through Glide, which cancels any pending request so it cannot
 * overwrite the new state later. startAnim and stopAnim let a caller pause and resume the loading
 * animation, and both act only while that animation is visible.
 */
package com.miui.gallery.ai.viewholder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.widget.AiImageLoadingAnimationView
import com.miui.gallery.ai.widget.AiPhotoPageIconView

class AiPreViewItemViewHolder(itemView: View, context: Context) {
    var mImage: ImageView = itemView.findViewById<ImageView>(R.id.image)
    var mPhotoPageIcon: AiPhotoPageIconView =
        itemView.findViewById<AiPhotoPageIconView>(R.id.ai_photo_page_icon)
    var mFailedIcon: ImageView = itemView.findViewById<ImageView>(R.id.ai_failed_icon)
    var mRetryIcon: Button = itemView.findViewById<Button>(R.id.ai_retry_icon)
    var mLoadingAnim: AiImageLoadingAnimationView =
        itemView.findViewById<AiImageLoadingAnimationView>(R.id.loading_anim)

    var mContext: Context = context

    init {
        loading()
    }

    fun loading() {
        // Cancels any image request still in flight so it cannot replace the loading drawable, and
        // drops the previous click handler.
        Glide.with(GalleryApp.sGetAndroidContext()).clear(mImage)
        mImage.setOnClickListener(null)
        mImage.visibility = View.VISIBLE
        mPhotoPageIcon.visibility = View.INVISIBLE
        mFailedIcon.visibility = View.INVISIBLE
        mRetryIcon.visibility = View.INVISIBLE
        mLoadingAnim.visibility = View.VISIBLE

        Glide.with(GalleryApp.sGetAndroidContext()).load(
            mContext.getDrawable(
                R.drawable.ai_creation_loading_bg
            )
        ).transform(CenterInside()).into(mImage)
        // The background fills the space that the CenterInside drawable leaves empty, and FIT_END
        // pins the drawable to the bottom and end edges.
        mImage.background = ColorDrawable(Color.parseColor("#2d2d2d"))
        mImage.scaleType = ImageView.ScaleType.FIT_END
        mLoadingAnim.startAnimation()

    }

    /**
     * imageUrl is treated as a file name inside the app's ai_creation directory. The photo-page
     * icon appears only after the image is ready, while action is wired to the image at once.
     */
    fun success(imageUrl: String, action: () -> Unit) {
        mLoadingAnim.stopAnimation()
        mLoadingAnim.visibility = View.INVISIBLE
        mImage.visibility = View.VISIBLE
        mFailedIcon.visibility = View.INVISIBLE
        mRetryIcon.visibility = View.INVISIBLE
        Glide.with(GalleryApp.sGetAndroidContext()).load(
            "/sdcard/Android/data/com.miui.gallery/files/ai_creation/$imageUrl"
        ).transform(CenterCrop()).listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves Glide's normal failure handling in place, and the
                // photo-page icon stays invisible.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable?>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                mPhotoPageIcon.visibility = View.VISIBLE
                mPhotoPageIcon.applyBlur(true)
                // Returning false lets Glide put the resource into the ImageView as usual.
                return false
            }

        }).into(mImage)
        // This click handler is attached right away, so a tap runs action even before the image
        // has finished loading.
        mImage.setOnClickListener {
            action()
        }
    }

    /**
     * In this state a click on the image does nothing, and a retry is offered only through the
     * button, which calls createAction.
     */
    fun failed(createAction: () -> Unit) {
        mLoadingAnim.stopAnimation()
        mLoadingAnim.visibility = View.INVISIBLE
        mImage.visibility = View.VISIBLE
        mPhotoPageIcon.visibility = View.INVISIBLE
        mFailedIcon.visibility = View.VISIBLE
        mRetryIcon.visibility = View.VISIBLE
        Glide.with(GalleryApp.sGetAndroidContext()).clear(mImage)
        mImage.setOnClickListener(null)
        mImage.background = ColorDrawable(mContext.getColor(R.color.white_12_transparent))
        mRetryIcon.setOnClickListener {
            createAction()
        }
    }

    /**
     * This final state offers neither the failure icon nor the retry button, and it leaves only a
     * static background.
     */
    fun allFailed() {
        mLoadingAnim.stopAnimation()
        mLoadingAnim.visibility = View.INVISIBLE
        mImage.visibility = View.VISIBLE
        mPhotoPageIcon.visibility = View.INVISIBLE
        mFailedIcon.visibility = View.INVISIBLE
        mRetryIcon.visibility = View.INVISIBLE
        Glide.with(GalleryApp.sGetAndroidContext()).clear(mImage)
        mImage.setOnClickListener(null)
        mImage.background = mContext.getDrawable(R.drawable.ai_preview_failed_all_bg)
    }

    fun stopAnim() {
        // When the loading animation is hidden (success, failed and allFailed), both this method
        // and startAnim do nothing.
        if (mLoadingAnim.visibility == View.VISIBLE) {
            mLoadingAnim.stopAnimation()
        }
    }

    fun startAnim() {
        if (mLoadingAnim.visibility == View.VISIBLE) {
            mLoadingAnim.startAnimation()
        }
    }
}
