/*
 * Uploads a single float uniform. Instances come from a BaseSingleton companion whose creator is
 * the private constructor, and assignValue logs the value when draw logging is on, then passes it
 * to glUniform1f at the data's location.
 */
package miuix.mgl.frame.assignment

import kotlin.reflect.KFunction

import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.data.DataUniform
import miuix.mgl.frame.shaderutils.GLESAdapter

class AssignerUniform1F private constructor() : AbsAssigner<DataUniform<Float>>(){

    companion object : BaseSingleton() {
        override val creator: KFunction<AssignerUniform1F> = ::AssignerUniform1F
    }

    override fun assignValue(index: Int, absData: DataUniform<Float>) {
        if (LogUtils.DrawLogOpen) LogUtils.d(
            TAG,
            "             >>>  " + absData.value + "    AssignUniform1f"
        )
        GLESAdapter.glUniform1f(absData.location, absData.value)
    }



}
