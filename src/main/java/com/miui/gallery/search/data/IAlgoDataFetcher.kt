/*
 * Contract for fetchers that take request parameters in a Bundle and return a Bundle.
 */
package com.miui.gallery.search.data

import android.os.Bundle

interface IAlgoDataFetcher {
    fun fetchData(bundle: Bundle) : Bundle
}
