/*
 * Empty marker type that lets the menu info holders share one type.
 */
package com.miui.gallery.pinned.utils

interface ChildMenuInterface {
}
