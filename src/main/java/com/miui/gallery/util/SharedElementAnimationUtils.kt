/*
 * Turns off the back animation of an activity's shared-element transition. It does this by
 * invoking Activity.updateScaleUpDownData by name with a bundle whose disableBackAnimation flag is
 * true.
 */
package com.miui.gallery.util

import android.app.Activity
import android.os.Bundle

class SharedElementAnimationUtils {
    companion object{
        /**
         * 取消Activity共享元素转场时对应的back动画。
         */
        fun cancelBackAnimation(activity: Activity) {
            val disableBackAnimationBundle = Bundle()
            disableBackAnimationBundle.putBoolean("disableBackAnimation", true)
            // The method is looked up at run time on android.app.Activity, with Bundle as its
            // single parameter type.
            ReflectUtils.invoke(
                "android.app.Activity",
                activity,
                "updateScaleUpDownData",
                arrayOf(Bundle::class.java),
                disableBackAnimationBundle
            )
        }
    }
}
