/*
 * Hosts one CardLicenseFragment in the detail layout and forwards options-menu creation and item
 * selection to it. On creation it reuses a fragment already registered under the tag, otherwise it
 * adds a new one. The menu callbacks read cardLicenseFragment, so that field must be set in
 * onCreate before they run.
 */
package com.miui.gallery.biz.cardlicense.detail

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity

class CardLicenseActivity : BaseActivity() {

    lateinit var cardLicenseFragment: CardLicenseFragment

    @JvmField
    var backPressedListener: BackPressedListener? = null

    interface BackPressedListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_license_detail)

        // Looking the fragment up by tag first keeps a second copy from being added when the
        // fragment manager restores the earlier one after recreation.
        val fragment = supportFragmentManager.findFragmentByTag("CardLicenseFragment")
        if (fragment is CardLicenseFragment) {
            cardLicenseFragment = fragment
        } else {
            cardLicenseFragment = CardLicenseFragment()
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_card_license,
                cardLicenseFragment,
                "CardLicenseFragment"
            ).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        cardLicenseFragment.onCreateOptionsMenuInner(menuInflater, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        cardLicenseFragment.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    fun setBackPressedListener(listener: BackPressedListener?) {
        backPressedListener = listener
    }
}
