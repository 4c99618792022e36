/*
 * Converts density-independent pixels to pixels using the system display metrics, not any
 * activity's.
 */
package miuix.mgl.frame.common

import android.content.res.Resources
import android.util.TypedValue

object CommonUtils {

    fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, Resources.getSystem().displayMetrics
        )
    }
}
