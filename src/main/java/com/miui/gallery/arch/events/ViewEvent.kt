/*
 * Empty abstract base for view events such as FinishEvent, with no members.
 */
package com.miui.gallery.arch.events

abstract class ViewEvent
