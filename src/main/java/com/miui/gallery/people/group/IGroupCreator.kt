/*
 * Contract for anything that builds people groups through a single `create()` call.
 */
package com.miui.gallery.people.group

interface IGroupCreator {
    fun create()
}
