package androidx.lifecycle

import java.io.Closeable

/**
 * The gallery's helper beside the ViewModel (written from its callers, the content and cache live data builders):
 * ties a closeable to a ViewModel, which closes it when it is cleared.
 */
object ViewModelUtils {
    @JvmStatic
    fun <T : Closeable> closeOnClear(viewModel: ViewModel, closeable: T): T {
        viewModel.addCloseable(closeable)
        return closeable
    }
}
