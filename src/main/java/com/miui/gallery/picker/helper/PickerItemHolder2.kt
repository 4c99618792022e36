/*
 * Binds a picker grid cell to its click and duration-limit behaviour, keeping one holder per item
 * view in the view's tag. bindView creates the holder the first time a view is seen and afterwards
 * only updates its position, so the listeners set up in init are attached once per view. With a
 * CheckableAdapter, the holder handles taps on the check view by passing the item at the current
 * position to the check listener. For picker type 1, it also observes the view model's duration
 * limit to show or hide the item's background mask.
 */
package com.miui.gallery.picker.helper

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.adapter.IBaseRecyclerAdapter
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.ScalableTouchDelegate

class PickerItemHolder2 (
        val itemView: View,
        val adapter: IBaseRecyclerAdapter<IMediaSnapshot>,
        val checkListener: PickerItemCheckedListener2,
        val viewModel: PickViewModel,
        var mPosition: Int,
        val owner: LifecycleOwner
): View.OnClickListener, Observer<Any> {

    private var mMaskView: View? = null

    companion object {
        private const val TOUCH_DELEGATE_SCALE = 1.8f

        /**
         * Because the holder is looked up by tag, a recycled view keeps its first holder along
         * with the adapter, listener, view model and owner passed at that time; later calls change
         * only the position.
         */
        fun bindView(position: Int, view: View, adapter: IBaseRecyclerAdapter<IMediaSnapshot>, checkListener: PickerItemCheckedListener2, viewModel: PickViewModel, owner: LifecycleOwner) {
            val holder = view.getTag(R.id.tag_picker_item_holder)
            if (holder == null) {
                view.setTag(R.id.tag_picker_item_holder, PickerItemHolder2(view, adapter, checkListener, viewModel, position, owner))
            } else {
                (holder as PickerItemHolder2).setPosition(position)
            }
        }
    }

    init {
        if (adapter is CheckableAdapter) {
            val checkableView = adapter.getCheckableView(itemView)
            if (checkableView != null) {
                checkableView.setOnClickListener(this)
                itemView.touchDelegate = ScalableTouchDelegate(TOUCH_DELEGATE_SCALE, itemView, checkableView) //使用touchDelegate来扩大check的点击面积
            }
            mMaskView = adapter.getBackgroundMask(itemView)
            // Only picker type 1 with a mask view observes the limit; in every other case this
            // holder never touches the mask.
            if (mMaskView != null && viewModel.mPickerType == 1) {
                viewModel.mCurrentItemDurationLimit.observe(owner, this)
            }
        }
    }

    override fun onChanged(maxVideoDuration: Any) {
        // LiveData delivers an untyped value here, so a value that is not a Number makes this cast
        // throw.
        onChanged((maxVideoDuration as Number).toLong())
    }

    fun setPosition(mPosition: Int) {
        this.mPosition = mPosition
        // Removing and re-adding the observer makes LiveData deliver its current value again, so
        // the mask is recomputed for the item now at this position.
        if (mMaskView != null && viewModel.mPickerType == 1) {
            viewModel.mCurrentItemDurationLimit.removeObserver(this)
            viewModel.mCurrentItemDurationLimit.observe(owner, this)
        }
    }

    override fun onClick(view: View) {
        checkListener?.let {
            val item = adapter.getItem(mPosition)
            LinearMotorHelper.performHapticFeedback(view,LinearMotorHelper.HAPTIC_TAP_LIGHT)
            it.onItemChecked(item!!, view)
        }
    }

    fun onChanged(maxVideoDuration: Long) {
        mMaskView?.let {  maskView ->
                    if (viewModel.mPickerType == 1) {
                        val pickedImage = adapter.getItem(mPosition)
                        val isImage = BaseFileMimeUtil.isImageFromMimeType(pickedImage.mimeType)
                        // A limit of Long.MAX_VALUE always shows the mask. Otherwise, images and
                        // items whose duration times 1000 reaches the limit get no mask: duration
                        // 5 with limit 3000 gives 5000 >= 3000, so the mask is hidden, while
                        // duration 2 gives 2000 and the mask is shown.
                        if (maxVideoDuration != Long.MAX_VALUE && (isImage || pickedImage.duration * 1000 >= maxVideoDuration)) {
                            maskView.visibility = View.GONE
                        } else {
                            maskView.setBackgroundResource(R.drawable.video_editor_mask)
                            maskView.visibility = View.VISIBLE
                        }
                    }
                }
    }

}
