/*
 * Declares a single no-argument callback, dismissModal, for implementers to supply.
 */
package com.miui.gallery.picker.helper;

public interface IModalAction {

    void dismissModal();
}
