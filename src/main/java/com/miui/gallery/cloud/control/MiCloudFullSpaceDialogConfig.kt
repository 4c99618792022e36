/*
 * Carries the single Boolean showNewFullSpaceDialog, compared by value.
 */
package com.miui.gallery.cloud.control

data class MiCloudFullSpaceDialogConfig(val showNewFullSpaceDialog: Boolean)
