/*
 * A fragment with an empty view that asks for the privacy password when first created. When the
 * result comes back, it opens the private album on success and then removes itself.
 * startPrivacyPassword is the entry point that adds it.
 */
package com.miui.gallery.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.miui.gallery.app.fragment.AndroidFragment
import com.miui.gallery.util.IntentUtil

class PrivacyPasswordFragment : AndroidFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return View(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on restore, so recreating the fragment does not launch a second password prompt.
        if (savedInstanceState == null) {
            AuthenticatePrivacyPasswordFragment.startAuthenticatePrivacyPassword(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored, and the fragment stays attached.
        if (requestCode == 36) {
            if (resultCode == Activity.RESULT_OK) {
                IntentUtil.enterPrivateAlbum(activity)
            }
            // Removal runs for every result code under 36, so a cancelled check also tears the
            // fragment down.
            if (isAdded && parentFragmentManager != null) {
                parentFragmentManager.beginTransaction()
                    .remove(this)
                    .commit()
            }
        }
    }

    companion object {
        fun startPrivacyPassword(activity: FragmentActivity) {
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // without throwing.
            activity.supportFragmentManager.beginTransaction()
                .add(PrivacyPasswordFragment(), "PrivacyPasswordFragment")
                .commitAllowingStateLoss()
        }
    }
}
