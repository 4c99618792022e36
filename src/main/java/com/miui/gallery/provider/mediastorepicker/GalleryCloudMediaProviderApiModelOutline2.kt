/*
 * Declares a third internal class, also without members or behaviour.
 */
package com.miui.gallery.provider.mediastorepicker

internal class GalleryCloudMediaProviderApiModelOutline2
