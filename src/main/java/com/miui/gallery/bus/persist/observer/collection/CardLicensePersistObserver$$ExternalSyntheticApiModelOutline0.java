/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.miui.gallery.bus.persist.observer.collection;

public final /* synthetic */ class CardLicensePersistObserver$$ExternalSyntheticApiModelOutline0 {
}
