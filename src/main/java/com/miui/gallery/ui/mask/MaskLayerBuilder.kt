/*
 * Collects the settings for a Mask and hands them over once. The menu resource and prepare-menu
 * block go into a shared Configuration, and the two listeners are held in fields. createMask
 * passes all of them to a new Mask, then locks the builder.
 */
package com.miui.gallery.ui.mask

import android.view.MenuItem
import androidx.annotation.MenuRes
import com.miui.gallery.ui.longpress.exception.BuildException
import miuix.appcompat.widget.PopupMenu

class MaskLayerBuilder {

    private val mConfiguration = Configuration()

    private var mOnVisibilityChangedListener: OnVisibilityChangedListener? = null
    private var mOnMenuItemClickListener: OnMenuItemListener? = null

    /**
     * Set by createMask. Once it is true, every setter throws BuildException, so the configuration
     * already handed to a Mask cannot be changed through this builder.
     */
    private var mBuilt = false

    fun setMenuId(@MenuRes menuId: Int): MaskLayerBuilder {
        if (mBuilt) {
            throw BuildException("Already created. rebuild a new one.")
        }
        mConfiguration.menuRes = menuId
        return this
    }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener?): MaskLayerBuilder {
        if (mBuilt) {
            throw BuildException("Already created, rebuild a new one.")
        }
        mOnVisibilityChangedListener = listener
        return this
    }

    fun setOnMenuItemListener(listener: OnMenuItemListener): MaskLayerBuilder {
        if (mBuilt) {
            throw BuildException("Already created, rebuild a new one.")
        }
        mOnMenuItemClickListener = listener
        return this
    }

    fun setPrepareMenuBlock(block: ((PopupMenu) -> Unit)?): MaskLayerBuilder {
        if (mBuilt) {
            throw BuildException("Already created, rebuild a new one.")
        }
        mConfiguration.prepareMenuBlock = block
        return this
    }


    /**
     * Passes the same mConfiguration instance the setters wrote into. This method does not check
     * mBuilt, so a second call builds another Mask with that configuration and null listeners.
     */
    fun createMask(): Mask {
        return Mask(mConfiguration, mOnVisibilityChangedListener, mOnMenuItemClickListener).also {
            // Drops the builder's references to the listeners, leaving the new Mask as their only
            // holder here.
            mOnVisibilityChangedListener = null
            mOnMenuItemClickListener = null
            mBuilt = true
        }
    }


    /**
     * A fun interface, so callers can pass a lambda that receives the clicked MenuItem.
     */
    fun interface OnMenuItemListener {
        fun onMenuClickItem(item: MenuItem)
    }

    /**
     * Both callbacks must be implemented, since this is not a fun interface.
     */
    interface OnVisibilityChangedListener {
        fun onShow()

        fun onDismiss()
    }

}
