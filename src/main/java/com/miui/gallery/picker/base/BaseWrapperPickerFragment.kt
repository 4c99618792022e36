/*
 * Base fragment for picker pages, built around a decor object and a delegate that handles back
 * presses, result passing and finishing. onCreate builds the decor through the abstract
 * onCreateDecor, and onInflateView then applies the action bar and titles to it, so the decor must
 * be ready before the view is inflated. Every exit goes through setResult, which may notify
 * AIAction and copies the entrance extra, and then through the delegate. Cancelling with a
 * non-empty selection asks for confirmation first. Results from pages started with
 * startWrapperFragment come back through onFragmentResult and map onto the same done and cancel
 * paths.
 */
package com.miui.gallery.picker.base

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.miui.gallery.R
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.picker.PickerCompatFragment
import com.miui.gallery.picker.decor.Decor
import com.miui.gallery.picker.fragmentation.IPickerSupportFragment
import com.miui.gallery.picker.fragmentation.PickerSupportFragmentDelegate
import com.miui.gallery.picker.helper.PickerRetainDialogFragment
import com.miui.gallery.picker.helper.startWrapperFragmentImpl
import com.miui.gallery.util.aiacton.AIAction
import miuix.appcompat.app.ActionBar

abstract class BaseWrapperPickerFragment : PickerCompatFragment(), IPickerSupportFragment {
    /**
     * Created with this fragment; finishing, results, back presses and destroy are all forwarded
     * to it.
     */
    private val mPickerSupportFragmentDelegate: PickerSupportFragmentDelegate =
        PickerSupportFragmentDelegate(this)

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mDecor: Decor
    /**
     * Assigned in onInflateView from the host's action bar.
     */
    lateinit var mActionBar: ActionBar

    /**
     * Confirmation dialog that is reused across cancel attempts and cleared in onDestroy.
     */
    private var fragmentGiveUpTheChoice: PickerRetainDialogFragment? = null
    var mIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate:" + this)
        // The decor must exist before onInflateView calls applyActionBar on it.
        mDecor = onCreateDecor()
        setThemeRes(getThemeRes())
    }

    protected abstract fun onCreateDecor(): Decor

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The callback is registered with this fragment as lifecycle owner, so it is removed when
        // the fragment is destroyed. The activity must be a FragmentActivity, or the cast throws.
        if (isNeedRegisterBackDispatcher()) {
            (activity as FragmentActivity).onBackPressedDispatcher.addCallback(
                this,
                this.onBackPressedCallback
            )
        }
    }

    /**
     * Created enabled. The dispatcher hands a back press to the most recently added enabled
     * callback, so this one runs ahead of callbacks registered before it.
     */
    var onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            public override fun handleOnBackPressed() {
                this@BaseWrapperPickerFragment.onBackPressed()
            }
        }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)
        val actionBar = actionBar
        // Throws if the host has no action bar at this point.
        mActionBar = actionBar!!
        mDecor.applyActionBar()
        updateMainTitle()
        updateSubTitle()

        return view
    }

    protected open fun getLayoutRes(): Int = R.layout.fragment_pick_base_wrapper

    /** The theme that goes with the page's decor; 0 keeps the activity's. */
    open fun getThemeRes(): Int = 0

    /** A key shortcut that reaches the page; false leaves it to the host. */
    open fun onKeyShortcutEvent(event: KeyEvent): Boolean = false

    val supportFragmentManager: FragmentManager
        get() = this.childFragmentManager

    fun getIntent(): Intent {
        return this.mActivity.getIntent()
    }

    /**
     * Chooses the title by picker type first, then by whether anything is selected, then by mode,
     * capacity and media type. Example: with nothing selected, mode 1, capacity 9, baseline 9 and
     * media type 0, it uses the specify format with 9. With baseline 3 it uses the
     * multiple-selection format with 3 and 9.
     */
    open fun updateMainTitle() {
        val selectedCount = mViewModel.count()
        val mode = mViewModel.mPickMode
        val title: String?

        if (mViewModel.mPickerType == 2) {
            title = this.resources.getString(R.string.ai_search_picker_title)
        } else if (mViewModel.mPickerType == 1) {
            // Both plural strings use capacity as the quantity; the selected count only decides
            // which string is used.
            if (selectedCount > 0) {
                title = this.resources.getQuantityString(
                    R.plurals.picker_title_video_editor_component_format_os2,
                    mViewModel.mCapacity, mViewModel.mCapacity
                )
            } else {
                title = this.resources.getQuantityString(
                    R.plurals.picker_title_video_editor_component,
                    mViewModel.mCapacity, mViewModel.mCapacity
                )
            }
        } else if (selectedCount > 0) {
            if (mViewModel.mMediaType == 1) {
                title = getString(R.string.picker_title_format_video_os2)
            } else {
                // With a selection, the capacity format is kept only for mode 1 with a capacity
                // other than 1000. Every other case shows how many items are selected.
                if (mode == 1 && mViewModel.mCapacity != 1000) {
                    if (mViewModel.mMediaType == 2) {
                        title = this.resources.getQuantityString(
                            R.plurals.picker_title_format_allow_image_and_video,
                            mViewModel.mCapacity,
                            mViewModel.mBaseLine, mViewModel.mCapacity
                        )
                    } else {
                        title = this.resources.getQuantityString(
                            R.plurals.picker_title_selection_format_multiple_os2,
                            mViewModel.mCapacity,
                            mViewModel.mBaseLine, mViewModel.mCapacity
                        )
                    }
                } else {
                    // The count is both the plural quantity and the formatted number, so 3
                    // selected gives the plural form for 3 showing 3.
                    title = mActivity.getResources().getQuantityString(
                        R.plurals.miuix_appcompat_items_selected,
                        selectedCount, selectedCount
                    )
                }
            }
        } else {
            if (mode == 1 && mViewModel.mCapacity != 1000) {
                // When baseline and capacity differ, the format shows both numbers. When they are
                // equal, the format shows only the baseline.
                if (mViewModel.mBaseLine != mViewModel.mCapacity) {
                    if (mViewModel.mMediaType == 1) {
                        title = getString(R.string.picker_title_format_video_os2)
                    } else if (mViewModel.mMediaType == 2) {
                        title = this.resources.getQuantityString(
                            R.plurals.picker_title_format_allow_image_and_video,
                            mViewModel.mCapacity,
                            mViewModel.mBaseLine, mViewModel.mCapacity
                        )
                    } else {
                        title = this.resources.getQuantityString(
                            R.plurals.picker_title_selection_format_multiple_os2,
                            mViewModel.mCapacity,
                            mViewModel.mBaseLine, mViewModel.mCapacity
                        )
                    }
                } else {
                    if (mViewModel.mMediaType == 1) {
                        title = getString(R.string.picker_title_format_video_os2)
                    } else if (mViewModel.mMediaType == 2) {
                        title = this.resources.getQuantityString(
                            R.plurals.picker_title_specify_format_allow_image_and_video,
                            mViewModel.mBaseLine, mViewModel.mBaseLine
                        )
                    } else {
                        title = this.getString(
                            R.string.picker_title_specify_format,
                            mViewModel.mBaseLine
                        )
                    }
                }
            } else if (mode == 0) {
                if (mViewModel.mMediaType == 1) {
                    title = getString(R.string.picker_title_format_video_os2)
                } else if (mViewModel.mMediaType == 2) {
                    title = this.resources.getQuantityString(
                        R.plurals.picker_title_specify_format_allow_image_and_video,
                        mViewModel.mCapacity, mViewModel.mCapacity
                    )
                } else {
                    title = this.getString(
                        R.string.picker_title_specify_format_one,
                        mViewModel.mCapacity
                    )
                }
            } else {
                // Reached with nothing selected when mode is neither 0 nor 1, or when mode is 1
                // and capacity is 1000.
                title = this.getString(R.string.custom_select_title_select_item)
            }
        }
        mDecor.setPickerTitle(title)
    }

    protected open fun updateSubTitle() {
        //nothing to do
    }

    /**
     * Sends a fresh result intent, to which setResult may add the entrance extra, then finishes
     * through the delegate.
     */
    open fun onDone(resultCode: Int) {
        Log.d(TAG, "onDone")
        setResult(resultCode, Intent())
        this.finish()
    }

    /**
     * With items selected, cancellation happens only after the dialog is confirmed. With none
     * selected, it cancels at once.
     */
    open fun onCancel() {
        Log.d(TAG, "onCancel")
        if (mViewModel.count() > 0) {
            if (fragmentGiveUpTheChoice == null) {
                fragmentGiveUpTheChoice = PickerRetainDialogFragment.newInstance()
            }
            // If the dialog is already showing, the repeated cancel is dropped so the dialog is
            // not shown twice.
            if (fragmentGiveUpTheChoice == null || (fragmentGiveUpTheChoice != null && fragmentGiveUpTheChoice!!.isShowing())) {
                DefaultLogger.e(
                    TAG,
                    "fragmentGiveUpTheChoice is showing or null , will return this click"
                )
                return
            }
            fragmentGiveUpTheChoice?.apply {
                // The listener is set again on every show. Confirming sends RESULT_CANCELED and
                // finishes the page.
                setOnConfirmListener { dialogInterface: DialogInterface?, i: Int ->
                    val cancelIntent = Intent()
                    setResult(Activity.RESULT_CANCELED, cancelIntent)
                    this@BaseWrapperPickerFragment.finish()
                }
                // Uses the state-loss-tolerant show, so a cancel that arrives after the activity
                // saved its state does not throw.
                showAllowingStateLoss(
                    mActivity.getSupportFragmentManager(),
                    PickerRetainDialogFragment.TAG
                )
            }
        } else {
            val cancelIntent = Intent()
            setResult(Activity.RESULT_CANCELED, cancelIntent)
            this@BaseWrapperPickerFragment.finish()
        }
    }

    /**
     * Sends nothing when the fragment has no activity. For an AI action intent, any code other
     * than RESULT_OK is also reported through AIAction before the result goes out.
     */
    fun setResult(resultCode: Int, intent: Intent) {
        if (mActivity == null) {
            return
        }
        if (AIAction.isActionIntent(this.getIntent()) && resultCode != Activity.RESULT_OK) {
            AIAction.asyncNotifyResult(
                this.getContext(),
                this.getIntent(),
                47,
                -4,
                null,
                null
            )
            DefaultLogger.i(TAG, "aiAction: asyncNotifyResult cancel resultCode: %d", resultCode)
        }

        // Copies the launching intent's entrance extra onto the result only when it is non-empty.
        val info = this.getIntent().getStringExtra("gallery_entrance_from")
        if (!TextUtils.isEmpty(info)) {
            intent.putExtra("gallery_entrance_from", info)
        }
        setFragmentResult(resultCode, intent)
    }

    /**
     * Child pages go into the activity's fragment_container through the activity's manager.
     * startFragment instead uses this fragment's child manager.
     */
    override fun startWrapperFragment(target: Fragment, tag: String, requestCode: Int) {
        val fm = mActivity.getSupportFragmentManager()
        startWrapperFragmentImpl(
            this,
            target,
            fm,
            tag,
            R.id.fragment_container,
            requestCode
        )
    }

    /**
     * Child results map onto this page's own exits. A cancel may open the confirmation dialog, OK
     * finishes with RESULT_OK, and any other code is ignored.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent) {
        Log.d(TAG, "onFragmentResult:$resultCode $this")
        if (resultCode == Activity.RESULT_CANCELED) {
            onCancel()
        } else if (resultCode == Activity.RESULT_OK) {
            onDone(Activity.RESULT_OK)
        }
    }

    protected open fun finishFragment() {
        mPickerSupportFragmentDelegate.finishFragment(true)
    }

    protected open fun setFragmentResult(resultCode: Int, data: Intent?) {
        mPickerSupportFragmentDelegate.setFragmentResult(resultCode, data)
    }

    protected fun getFragmentContainerId(): Int {
        return R.id.pick_base_wrapper_fragment_container
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        mPickerSupportFragmentDelegate.onDestroy()
        // Dismisses a dialog that is still showing so it does not outlive the page.
        val dialog = fragmentGiveUpTheChoice
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissAllowingStateLoss()
        }
        fragmentGiveUpTheChoice = null
    }

    override fun isSupportCutoutModeShortEdges(): Boolean {
        return true
    }

    protected fun finish() {
        finishFragment()
    }

    protected fun startFragment(
        fragment: Fragment,
        tag: String,
        addToBackStack: Boolean,
        isMultiContainer: Boolean
    ) {
        // A non-positive container id is rejected before any transaction starts.
        if (getFragmentContainerId() <= 0) {
            throw IllegalArgumentException("invalidate container id")
        }
        // A non-empty tag that is already in the child manager makes the call a no-op, so repeated
        // calls do not stack duplicates. An empty tag skips this check.
        if (!TextUtils.isEmpty(tag) && supportFragmentManager.findFragmentByTag(
                tag
            ) != null
        ) {
            DefaultLogger.w(TAG, "already has tag of fragment %s", tag)
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // add keeps existing fragments in the container; replace removes them first.
        if (isMultiContainer) {
            transaction.add(getFragmentContainerId(), fragment, tag)
        } else {
            transaction.replace(getFragmentContainerId(), fragment, tag)
        }
        // The commit is allowed after the state is saved, in which case the transaction can be
        // lost on restore.
        transaction.commitAllowingStateLoss()
    }

    protected open fun isNeedRegisterBackDispatcher(): Boolean {
        return true
    }

    /**
     * Back handling is left to the delegate rather than routed through onCancel.
     */
    protected open fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        mPickerSupportFragmentDelegate.onBackPressed()
    }

    companion object {
        @JvmField
        val TAG: String = "BaseWrapperPickerFragment"
    }
}
