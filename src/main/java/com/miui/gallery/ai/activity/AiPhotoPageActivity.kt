/*
 * Shows the AI photo page fragment declared in the layout over a dark, blurred window. Creation
 * first tries window blur through addBlurMode. If that is unsupported or fails, it falls back to a
 * BlurController, and if that controller's blur is off, to a plain black decor background. Back
 * presses run the default handling first and then notify the fragment.
 */
package com.miui.gallery.ai.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.miui.gallery.R
import com.miui.gallery.ai.fragment.AiPhotoPageFragment
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.pickdrag.blur.BlurController
import com.miui.pickdrag.blur.BlurControllerFactory
import com.miui.pickdrag.utils.SystemBarManager
import miuix.theme.token.BlurToken
import miuix.view.MiuiBlurUiHelper

class AiPhotoPageActivity : AiBaseActivity() {

    /**
     * Set from the layout in onCreate; the cast throws if the layout's fragment has another type,
     * and onBackPressed relies on it being set.
     */
    lateinit var aiPhotoPageFragment: AiPhotoPageFragment
    var mBlurController: BlurController? = null
    var mBlurHelper: MiuiBlurUiHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_photo_page_activity)
        SystemBarManager.setLightStatusBar(this, false)
        SystemBarManager.setNavigationBar(this, false, -0x1000000)
        title = ""
        aiPhotoPageFragment =
            supportFragmentManager.findFragmentById(R.id.ai_photo_page_fragment) as AiPhotoPageFragment
        // Only one blur path is used: the controller is created only when addBlurMode returns
        // false, so at most one of mBlurController and mBlurHelper ends up non-null.
        if (!addBlurMode()) {
            mBlurController = BlurControllerFactory.createBlurController(this)
            mBlurController!!.let {
                if (it.isBlurOpen) {
                    it.setBlurEnabled(true)
                    it.setBlurAlpha(1.81f)
                } else {
                    val decorView: View = window.decorView
                    decorView.background = ColorDrawable(Color.BLACK)
                }
            }

        }
    }

    /**
     * Returns true only when blur is supported and the reflective call succeeds. The method is
     * looked up by name at runtime, so its absence throws, is logged and yields false with
     * mBlurHelper left null.
     */
    fun addBlurMode(): Boolean {
        if (AiGalleryUtil.isSupportBlur(this)) {
            try {
                val passWindowBlurEnabled =
                    View::class.java.getMethod("setPassWindowBlurEnabled", Boolean::class.java)
                passWindowBlurEnabled.invoke(window.decorView.rootView, true)
            } catch (e: Exception) {
                DefaultLogger.d("AiPhotoPageActivity", "blur mode error: $e")
                return false
            }
            // Created only after the reflective call succeeds; the callback sets the dark blend
            // colour and mode whenever the helper builds its blur parameters.
            mBlurHelper = MiuiBlurUiHelper(
                this,
                window.decorView,
                false,
                object : MiuiBlurUiHelper.BlurStateCallback {
                    override fun onCreateBlurParams(helper: MiuiBlurUiHelper) {
                        helper.setBlurParams(
                            BlurToken.BlendColor.Dark.DEFAULT,
                            BlurToken.BlendMode.Dark.DEFAULT,
                            66
                        )
                    }

                    override fun onBlurEnableStateChanged(enable: Boolean) {}
                    override fun onBlurApplyStateChanged(apply: Boolean) {}
                })
            // Support is turned on before enabling and applying the blur.
            mBlurHelper!!.setSupportBlur(true)
            mBlurHelper!!.setEnableBlur(true)
            mBlurHelper!!.applyBlur(true)
            return true
        } else {
            return false
        }
    }

    override fun onResume() {
        super.onResume()
        if (BaseScreenUtil.isFullScreenGestureNav(this)) {
            // The flag is added on each qualifying resume and never cleared here, so it stays
            // after switching away from gesture navigation.
            this.activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun onBackPressed() {
        // Default back handling runs before the fragment is told, so the fragment's
        // handleBackPress sees an activity that may already be finishing.
        super.onBackPressed()
        aiPhotoPageFragment.handleBackPress()
    }

    companion object {

    }
}
