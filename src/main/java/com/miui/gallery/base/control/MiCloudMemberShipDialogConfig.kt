/*
 * An immutable data class with one Boolean flag, giving value equality and copy.
 */
package com.miui.gallery.base.control

data class MiCloudMemberShipDialogConfig(val showPopUpNotification : Boolean)
