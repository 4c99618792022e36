/*
 * Common abstract base for the app's fragments, built on the miuix appcompat Fragment.
 */
package com.miui.gallery.arch.platform

import miuix.appcompat.app.Fragment

abstract class BaseFragment : Fragment()
