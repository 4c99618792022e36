/*
 * Holds fixed string keys and one content URI, grouped into nested objects by role: call method
 * names, scene and start-source tags, intent extra names, result keys, referrer tags, app-event
 * names and intent actions. Nothing here sends or reads data. Every value is a plain literal, so
 * editing one changes the exact text that every user of that constant sees.
 */
package com.miui.gallery.onedrive_resolver

import android.net.Uri

/**
 * The class has no instance state, and the nested objects are reached as
 * OneDriveConstant.Method.GET_VERSION and the like without creating an instance. The companion's
 * URI is parsed once, when the companion is first initialized.
 */
class OneDriveConstant {
    companion object {
        // Content provider exposed by the OneDrive app for backup status queries
        val AUTHORITY_URI: Uri =
            Uri.parse("content://com.microsoft.skydrive.content.MediaStorageBackupStatus")
    }

    /**
     * These are declared val rather than const val, so Kotlin callers read them through generated
     * getters instead of having the literal inlined.
     */
    object Method {
        val GET_VERSION = "get_version"
        val GET_BACKUP_AND_ACCOUNT_STATUS = "get_backup_and_account_status"
        /**
         * Same text as ResultBundle.IS_FILE_BACKED_UP, so the two constants are interchangeable
         * wherever only the string value is compared.
         */
        val IS_FILE_BACKED_UP = "is_file_backed_up"
        val START_SYNC = "start_sync"
        val SET_BACKUP_OFF = "set_backup_off"
        /**
         * Same text as ResultBundle.IS_PREINSTALLED.
         */
        val IS_PREINSTALLED = "is_preinstalled"
        val NOTIFY_APP_EVENT = "notify_app_event"
    }

    object Scene {
        val BROWSER_LINK = "com_xiaomi_gallery_browser_link"
        val BROWSER_BANNER = "com_xiaomi_gallery_browser_banner"
        val BROWSER_BOTTOMSHEET = "com_xiaomi_gallery_browser_bottomsheet"
        val PHOTOVIEWER = "com_xiaomi_gallery_photoviewer"
        val GALLERY_SETTINGS = "com_xiaomi_gallery_settings"
        val BACKUP_ONEDRIVE_SETTINGS = "com_xiaomi_os_settings_backup_onedrive"
    }

    object StartSource {
        val FROM_GALLERY = "com_xiaomi_gallery"
        val FROM_CAMERA = "com_xiaomi_camera"
    }

    object IntentExtraName {
        val CUSTOMER_SEGMENT = "customer_segment"
        val SCENARIO = "scenario"
        val NEXT_STEP_INTENT = "next_step_intent"
        val APP_EVENT = "app_event"
    }

    object ResultBundle {
        val API_CONTRACT_VERSION = "api_contract_version"
        val APP_VERSION_CODE = "app_version_code"
        val IS_BACKUP_ON = "is_backup_on"
        val UPLOAD_ERROR_STATE = "upload_error_state"
        val QUOTA_STATUS = "quota_status"
        val ACCOUNT_CAN_UPGRADE = "account_can_upgrade"
        val IS_FILE_BACKED_UP = "is_file_backed_up"
        val IS_SYNC_STARTED = "is_sync_started"
        val IS_PREINSTALLED = "is_preinstalled"
    }

    object ReferrerSource {
        val BANNER_A = "gallery_banner_treatment_a"
        val LINK = "gallery_link"
        val SETTINGS = "gallery_settings"
    }

    /**
     * The upsell banner events come in A and B pairs for shown and dismissed, while the upgrade
     * banner and the two link events each have a single name.
     */
    object APP_EVENT {
        val UPSELL_BANNER_SHOW_A = "upsell_banner_shown_treatment_a"
        val UPSELL_BANNER_SHOW_B = "upsell_banner_shown_treatment_b"
        val UPSELL_BANNER_DISMISSED_A = "upsell_banner_dismissed_treatment_a"
        val UPSELL_BANNER_DISMISSED_B = "upsell_banner_dismissed_treatment_b"
        val UPGRADE_BANNER_SHOWN = "upgrade_banner_shown"
        val UPGRADE_BANNER_DISMISSED = "upgrade_banner_dismissed"
        val UPSELL_LINK_SHOWN = "upsell_link_shown"
        val UPGRADE_LINK_SHOWN = "upgrade_link_shown"

        val GALLERY_SETTINGS_OD_BANNER_SHOWN = "gallery_settings_od_banner_shown"
    }

    /**
     * Fully qualified dotted strings, in the form Android uses for intent actions.
     */
    object Action {
        val BACKUP_ACCOUNT_SETUP = "com.microsoft.action.xiaomi.backup_account_setup"
        val START_OOBE = "com.microsoft.action.xiaomi.start_oobe"
        val BACKUP_ACCOUNT_UPGRADE = "com.microsoft.action.xiaomi.backup_account_upgrade"
        val VIEW_BACKUP_SETTINGS = "com.microsoft.action.xiaomi.view_backup_settings"
    }
}
