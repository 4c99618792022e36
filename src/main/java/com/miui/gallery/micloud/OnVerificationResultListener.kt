/*
 * Receives the outcome code that MiCloudSecurityVerificationActivity reports before finishing.
 */
package com.miui.gallery.micloud

interface OnVerificationResultListener {
    fun onVerificationResult(processCode: Int)
}
