/*
 * An immutable data class with a single Boolean flag, so equality compares only that flag.
 */
package com.miui.gallery.base.control

data class MiCloudFullSpaceDialogConfig (val showNewFullSpaceDialog : Boolean)
