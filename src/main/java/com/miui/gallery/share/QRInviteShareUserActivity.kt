/*
 * Hosts QRInviteShareUserFragment as the whole screen, placing it into the preference_container
 * layout's container view whenever the activity is created.
 */
package com.miui.gallery.share

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.app.activity.MiuiActivity

class QRInviteShareUserActivity: MiuiActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preference_container)
        supportFragmentManager.beginTransaction().replace(
            R.id.preference_container,
            QRInviteShareUserFragment()
        ).commit()
    }
}
