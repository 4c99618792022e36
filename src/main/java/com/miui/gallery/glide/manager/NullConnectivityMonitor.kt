/*
 * Satisfies Glide's ConnectivityMonitor with lifecycle callbacks that do nothing.
 */
package com.miui.gallery.glide.manager

import com.bumptech.glide.manager.ConnectivityMonitor

class NullConnectivityMonitor : ConnectivityMonitor {
    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {}
}
