/*
 * Routes picker screens by adding a target fragment on top of the current one inside a container,
 * and finds the wrapper picker fragment that hosts a screen. Route calls made from a fragment look
 * for the nearest wrapper. Route calls made from an activity use the fragment in
 * R.id.fragment_container. Either way, the target, tag and request code are handed to that
 * fragment, and nothing happens when none is found. startWrapperFragmentImpl runs the transaction
 * itself and, for an attached source, stores a ResultRecord and a reference to the source in the
 * target's arguments.
 */
package com.miui.gallery.picker.helper

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.miui.gallery.R
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.fragmentation.IPickerSupportFragment
import com.miui.gallery.picker.fragmentation.ResultRecord
import com.miui.gallery.util.logger.DefaultLogger

fun startWrapperFragmentImpl(
    from: Fragment,
    to: Fragment,
    fragmentManager: FragmentManager,
    tag: String?,
    @IdRes id: Int,
    requestCode: Int
) {
    // A non-positive container id throws IllegalArgumentException before any transaction is begun.
    require(id > 0) { "invalidate container id" }
    // A non-empty tag already present in the manager is logged and the call is dropped, so routing
    // twice with one tag adds one fragment; a null or empty tag skips this check.
    if (!TextUtils.isEmpty(tag) && fragmentManager.findFragmentByTag(tag) != null) {
        DefaultLogger.w("PickerRouter", "already has tag of fragment %s", tag)
        return
    }

    fragmentManager.beginTransaction().apply {
        // FragmentManager.putFragment needs the source to be in the manager, so a detached source
        // gets no ResultRecord and the target opens without a result link.
        if (!from.isAdded) {
            Log.e(
                "PickerRouter", from.javaClass.simpleName +
                        " has not been attached yet! startForResult() converted to start()"
            )
        } else {
            saveRequestCode(fragmentManager, from, to, requestCode)
        }
        addToBackStack(tag)
        // The same slide animations serve push and pop: enter and pop-enter slide in, exit and
        // pop-exit slide out.
        setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_right,
            R.anim.slide_in_right,
            R.anim.slide_out_right
        )
        // Adding rather than replacing keeps the source underneath, and the back-stack entry lets
        // Back pop the target off again.
        add(id, to, tag)
        // Commits even if the activity state was already saved, so the transaction may be lost on
        // restore instead of throwing.
        commitAllowingStateLoss()
    }
}

/**
 * 从自身开始向上查找最近的[BaseWrapperPickerFragment]
 */
fun Fragment?.findBaseParentFragment(): Fragment? {
    var current: Fragment? = this

    // The receiver itself is checked first; a null receiver, or a parent chain with no wrapper,
    // ends at null.
    while (current !is BaseWrapperPickerFragment && current != null) {
        current = current.parentFragment
    }

    return current
}


internal fun routeWrapper(from: Fragment, target: Fragment, tag: String, requestCode: Int) {
    // The nearest wrapper is cast to IPickerSupportFragment, which performs the route; with no
    // wrapper ancestor the call does nothing.
    val parent =
        from.findBaseParentFragment() as IPickerSupportFragment?
    parent?.startWrapperFragment(target, tag, requestCode)
}

fun routeWrapperFromActivity(
    from: FragmentActivity,
    target: Fragment,
    tag: String,
    requestCode: Int
) {
    // Only the fragment directly in R.id.fragment_container is used; an empty container means
    // nothing is routed.
    val parent = from.supportFragmentManager.findFragmentById(
        R.id.fragment_container
    ) as IPickerSupportFragment?
    parent?.startWrapperFragment(target, tag, requestCode)
}

fun routeWrapperFromActivity(from: FragmentActivity, target: Fragment, tag: String) {
    // Request code 1 is the same default the routePickWrapper overloads use.
    routeWrapperFromActivity(from, target, tag, 1)
}


/**
 * 返回Fragment的arguments，不存在时新建并设置
 */
fun getArguments(fragment: Fragment): Bundle {
    return fragment.arguments ?: Bundle().also {
        fragment.arguments = it
    }
}


/**
 * 将requestCode记录到目标Fragment的arguments中，并保存来源Fragment的引用
 */
fun saveRequestCode(
    manager: FragmentManager,
    from: Fragment,
    target: Fragment,
    requestCode: Int
) {
    getArguments(target).apply {
        putParcelable("fragment_arg_result_record", ResultRecord().also {
            it.requestCode = requestCode
        })
        // putFragment stores an identifier of the source under this key, which the same manager
        // can resolve back to the fragment later, including after recreation.
        manager.putFragment(this, "fragmentation_state_save_result", from)
    }
}


fun Fragment.routePickWrapperForResult(target: Fragment, requestCode: Int) {
    // The target's simple class name doubles as the tag.
    return routeWrapper(
        this, target,
        target.javaClass.simpleName, requestCode
    )
}

fun Fragment.routePickWrapper(target: Fragment) {
    return routeWrapper(this, target, target.javaClass.simpleName, 1)
}

fun Fragment.routePickWrapper(target: Fragment, tag: String) {
    return routeWrapper(this, target, tag, 1)
}


fun Fragment.isFromPick(): Boolean {
    return findBaseParentFragment() is BaseWrapperPickerFragment
}

fun Context?.isFromPick(): Boolean {
    // Non-activity contexts, null included, never count as coming from a picker.
    if (this !is FragmentActivity) return false

    // Unlike the Fragment version, only the container's own fragment is checked, not nested
    // parents.
    val hostFragment =
        supportFragmentManager?.findFragmentById(R.id.fragment_container) ?: return false
    return hostFragment is BaseWrapperPickerFragment
}

internal fun Context?.findPickerFragment(): BaseWrapperPickerFragment? {
    if (this !is FragmentActivity) return null
    // The safe cast yields null when the container holds some other fragment.
    return supportFragmentManager?.findFragmentById(
        R.id.fragment_container
    ) as? BaseWrapperPickerFragment
}
