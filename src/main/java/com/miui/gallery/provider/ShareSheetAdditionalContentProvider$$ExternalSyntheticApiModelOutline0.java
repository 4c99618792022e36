/*
 * Declares an empty final class in the provider package with no members.
 */
package com.miui.gallery.provider;

public final class ShareSheetAdditionalContentProvider$$ExternalSyntheticApiModelOutline0 {
}
