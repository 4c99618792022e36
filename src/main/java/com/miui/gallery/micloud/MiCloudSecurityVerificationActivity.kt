/*
 * Shows a dialog whose texts come from intent extras and reports the user's choice through the
 * static sListener. The positive button launches the carried intent for a result and reports 0 on
 * RESULT_OK, otherwise 1. The neutral button or a cancel reports 2. Every outcome finishes the
 * activity. The listener must be set before start and is cleared once the finishing activity is
 * destroyed.
 */
package com.miui.gallery.micloud

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.miui.gallery.activity.BaseActivity
import miuix.appcompat.app.AlertDialog

class MiCloudSecurityVerificationActivity : BaseActivity() {
    lateinit var mTitle: String
    lateinit var mMessage: String
    lateinit var mNegBtn: String
    lateinit var mPosBtn: String
    lateinit var mIntent: Intent
    private var mDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration has to happen in onCreate, before the activity reaches STARTED, or the
        // result API throws.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            sListener?.onVerificationResult(
                if (it.resultCode == RESULT_OK) {
                    0
                } else {
                    1
                }
            )
            finish()
        }

        parseArgs()

        mDialog = AlertDialog.Builder(this).setTitle(mTitle).setMessage(mMessage).setNeutralButton(mNegBtn) { _, _ ->
            sListener?.onVerificationResult(2)
            finish()
        }.setPositiveButton(mPosBtn) { _, _ ->
            launcher.launch(mIntent)
        }.setOnCancelListener {
            sListener?.onVerificationResult(2)
            finish()
        }.create()
        mDialog?.show()
    }

    fun parseArgs() {
        // All five extras are required. A missing one throws NullPointerException inside onCreate.
        // The typed getParcelableExtra overload needs API 33.
        mTitle = intent.getStringExtra("title")!!
        mMessage = intent.getStringExtra("message")!!
        mNegBtn = intent.getStringExtra("negBtn")!!
        mPosBtn = intent.getStringExtra("posBtn")!!
        mIntent = intent.getParcelableExtra("intent", Intent::class.java)!!
    }

    override fun onDestroy() {
        mDialog?.dismiss()
        mDialog = null
        super.onDestroy()
        // The listener is cleared only when finishing, so recreation after a configuration change
        // keeps it.
        if (isFinishing) {
            sListener = null
        }
    }

    companion object {
        /**
         * Exposed as a plain static field so Java callers can assign it directly.
         */
        @JvmField
        var sListener: OnVerificationResultListener? = null
    }
}
