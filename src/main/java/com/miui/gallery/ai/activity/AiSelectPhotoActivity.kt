/*
 * Hosts the photo selection fragment under the tag "AiSelect" without letting the framework
 * restore fragments after the process is killed. Instead, onSaveInstanceState copies the intent
 * extras into the saved state, and onCreate merges them back into the intent, so a freshly built
 * fragment gets the same arguments.
 */
package com.miui.gallery.ai.activity

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.ai.fragment.AiSelectPhotoFragment
import com.miui.gallery.util.logger.DefaultLogger

class AiSelectPhotoActivity : AiBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        // 防止在系统杀死本页面后, 系统尝试恢复 Fragment
        if(savedInstanceState != null){
            DefaultLogger.w("TAG-AiSelectPhotoActivity","onCreate: restore from save state")
            // Saved values overwrite intent extras with the same keys, so the state saved last
            // wins.
            intent.putExtras(savedInstanceState)
        }
        setContentView(R.layout.activity_ai_select_photo)
        DefaultLogger.d("TAG-AiSelectPhotoActivity", "onCreate:")
        val fm = supportFragmentManager
        // If a fragment with the tag is still present it is shown again; otherwise a new one is
        // made through the fragment factory and given the current extras as arguments.
        val fragment = fm.findFragmentByTag("AiSelect")
        fm.beginTransaction().apply {
            if (fragment != null) {
                DefaultLogger.i("TAG-AiSelectPhotoActivity", "onCreate: find fragment")
                show(fragment)
            } else {
                val newFragment = fm.fragmentFactory.instantiate(
                    classLoader, AiSelectPhotoFragment::class.java.name
                )
                newFragment.arguments = intent?.extras
                add(R.id.container, newFragment, "AiSelect")
            }
        }.commit()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        DefaultLogger.w("TAG-AiSelectPhotoActivity","onSaveInstanceState: ready save extras")
        // A null intent or no extras saves nothing extra, and onCreate then rebuilds with whatever
        // the intent holds.
        intent?.extras?.let {
            outState.putAll(it)
        }
    }


    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("AiSelect")
        // Back is routed to the fragment's finish(); default handling is used only when no
        // AiSelectPhotoFragment holds the tag.
        if (fragment is AiSelectPhotoFragment) {
            fragment.finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    companion object {

    }
}
