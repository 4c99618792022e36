package com.miui.gallery.arch.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The base of the gallery's view models: an AndroidX [ViewModel], whose coroutines run in its
 * `viewModelScope` and end with it.
 */
open class BaseViewModel : ViewModel()
