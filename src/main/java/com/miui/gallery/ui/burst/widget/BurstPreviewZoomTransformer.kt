/*
 * Lowers the top edge of each item's preview image in proportion to how far the item's center is
 * from the list's center. The centered preview keeps its top at 0, and items farther away show a
 * shorter image. The list calls transformChild for each child before drawing it. The sizes come
 * from dimension resources, read at construction and again on a configuration change, and no
 * transform runs while any of them is zero.
 */
package com.miui.gallery.ui.burst.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.miui.gallery.R
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.abs
import kotlin.math.min

class BurstPreviewZoomTransformer(private val mContext: Context?) :
    CenterTransformRecyclerView.IChildViewTransformer {

    //每个item的父容器的高度
    private var mPreviewFrameHeight = 0

    //预览图片的原始尺寸
    private var mPreviewImageViewOriginWidth = 0
    private var mPreviewImageViewOriginHeight = 0

    //当父容器中点与child中点重合时，child大小不变，有效范围内，当两点距离最大时，child的大小变化出的大小，就是imageview变化后的大小
    private var mMaxChildCenterXOffsetForOriginSize = 0

    init {
        resetTransformParams()
    }

    override fun transformChild(child: View?, parent: CenterTransformRecyclerView?) {
        parent ?: return
        child ?: return
        val preview = child.findViewById<ImageView>(R.id.preview)
        preview ?: return
        //父容器中点与child中点的x方向的距离
        val curOffset =
            abs((parent.left + parent.width / 2) - (child.left + child.width / 2))
        if (!ensureTransformParams()) {
            return
        }
        //父容器高度
        val maxTopOffset = mPreviewFrameHeight.toFloat()
        //child本身大小
        val originOffset = mPreviewImageViewOriginHeight.toFloat()
        //大小差
        val gapOffset = maxTopOffset - originOffset
        //如果偏移量大于原始大小 则设置最大的偏移量。
        val layoutTop =
            min(gapOffset, gapOffset / mMaxChildCenterXOffsetForOriginSize * curOffset)
                .toInt()

        // Only the top moves; left, right and bottom keep their current values, so the image is
        // cut from above.
        if (preview.top != layoutTop) {
            preview.layout(
                preview.left, layoutTop, preview.right, preview.bottom
            )
        }
    }

    /**
     * 参数有效性验证
     */
    fun ensureTransformParams(): Boolean {
        return mPreviewImageViewOriginWidth > 0 && mPreviewImageViewOriginHeight > 0 && mMaxChildCenterXOffsetForOriginSize > 0 && mPreviewFrameHeight > 0
    }

    override fun onConfigurationChanged() {
        DefaultLogger.d("dd", "onConfigurationChanged")
        resetTransformParams()
    }

    /**
     * 重新计算参数
     */
    fun resetTransformParams() {
        // Without a context every size stays 0, so ensureTransformParams returns false and
        // transformChild does nothing.
        mContext ?: return
        mPreviewFrameHeight =
            mContext.resources.getDimensionPixelSize(R.dimen.burst_preview_item_frame_height)
        mPreviewImageViewOriginWidth =
            mContext.resources.getDimensionPixelSize(R.dimen.burst_preview_width)
        mPreviewImageViewOriginHeight =
            mContext.resources.getDimensionPixelSize(R.dimen.burst_preview_height)
        //item间有间隔 左右也有间隔
        mMaxChildCenterXOffsetForOriginSize = mPreviewImageViewOriginWidth + mContext.resources
            .getDimensionPixelSize(R.dimen.burst_preview_decoration_width)
    }
}
