/*
 * Switches the visible fragment inside R.id.content_decor by building a FragmentTransaction
 * without committing it. Existing instances of the target class are shown and refreshed, and home
 * content fragments are hidden. Other fragments are removed unless the bundle asks to keep them,
 * in which case they are hidden; the caller must commit the returned transaction.
 */
package com.miui.gallery.util

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.miui.gallery.R
import com.miui.gallery.ui.HomeContentFragment

import miuix.appcompat.app.Fragment

val TAG = "FragmentManagerHelper"

fun FragmentManager.addOrShowFragment(
    currentFragment: Class<out Fragment>,
    transaction: FragmentTransaction,
    bundle: Bundle
): FragmentTransaction {
    var inCurrentFragment = false
    val homeFragmentClass = Class.forName(HomeContentFragment.getClassName())

    fragments.forEach { oldFragment ->
        if (currentFragment.isInstance(oldFragment)) {
            transaction.show(oldFragment)
            // Arguments are refreshed only while state isn't saved. The cast holds because the
            // fragment is an instance of a subclass of this Fragment.
            if (!oldFragment.isStateSaved)
                (oldFragment as Fragment).onUpdateArguments(bundle)
            inCurrentFragment = true
        } else if (homeFragmentClass.isInstance(oldFragment)
            || bundle.getBoolean("NAVIGATOR_FRAGMENT_WONT_REMOVE_OTHER_FRAGMENTS", false)
        ) {
            transaction.hide(oldFragment)
        } else {
            transaction.remove(oldFragment)
        }
    }
    // A new instance is added, tagged and pushed on the back stack only when none exists. Several
    // existing instances would all be shown.
    if (!inCurrentFragment) {
        transaction.add(R.id.content_decor, currentFragment, bundle, "miuix.content")
            .addToBackStack(null)
    }

    return transaction
}

fun addOrShowFragment(
    fragmentManager: FragmentManager,
    currentFragment: Class<out Fragment>,
    bundle: Bundle
): FragmentTransaction {
    val transaction = fragmentManager.beginTransaction()
    return fragmentManager.addOrShowFragment(currentFragment, transaction, bundle)
}
