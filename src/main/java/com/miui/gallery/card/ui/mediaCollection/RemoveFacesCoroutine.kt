/*
 * Ignores the checked faces on the calling thread. Then, on the main dispatcher, it shows a plural
 * toast for count, plays an operation sound, and finishes the action mode.
 */
package com.miui.gallery.card.ui.mediaCollection

import androidx.lifecycle.lifecycleScope
import com.miui.gallery.R
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RemoveFacesCoroutine(
    private val fragment: PeopleAndGroupFragment,
    private val count: Int,
    private val inflateCoroutine: OnInflateViewCoroutine
) {

    operator fun invoke() {
        NormalPeopleFaceMediaSet.ignoreFaces(fragment.editableWrapper.getCheckedItemIds(), false)
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // count both selects the plural form and fills its placeholder, so a count of 0 still
            // shows a toast but plays no sound below.
            ToastUtils.makeText(fragment.context, fragment.resources.getQuantityString(R.plurals.delete_finish_format, count, count))
            if (count > 0) {
                SoundUtils.playSoundForOperation(fragment.context, 0)
            }
            inflateCoroutine.mActionMode?.finish()
        }
    }
}
