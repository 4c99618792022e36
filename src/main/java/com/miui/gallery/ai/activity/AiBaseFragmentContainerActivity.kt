/*
 * Hosts one fragment, whose class each subclass supplies, in R.id.container of a shared layout;
 * onCreate either reuses or creates that fragment under a tag equal to the class's simple name.
 */
package com.miui.gallery.ai.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.miui.gallery.R
import com.miui.gallery.util.logger.DefaultLogger

abstract class AiBaseFragmentContainerActivity<T : Fragment> : AiBaseActivity() {
    companion object {
        private const val TAG = "TAG-AiBaseFragmentContainerActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ai_home_layout)

        val fragmentClazz = getTargetFragmentClass()

        val fragmentManager = supportFragmentManager

        val fragmentTag = fragmentClazz.simpleName
        // A fragment restored from saved state already carries this tag, so it is shown again
        // instead of being added twice.
        fragmentManager.findFragmentByTag(fragmentTag)?.apply {
            DefaultLogger.i(TAG, "onCreate: find fragment")
            fragmentManager.beginTransaction().show(this).commitAllowingStateLoss()
        } ?: fragmentManager.beginTransaction().add(
            R.id.container,
            fragmentManager.fragmentFactory.instantiate(classLoader, fragmentClazz.name).apply {
                // The launching intent's extras become the new fragment's arguments.
                arguments = intent?.extras
            },
            fragmentTag,
        ).commitAllowingStateLoss()
    }

    abstract fun getTargetFragmentClass(): Class<out T>
}
