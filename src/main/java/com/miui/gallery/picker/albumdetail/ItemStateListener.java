/*
 * Empty interface that ISelectAllDecor accepts as its item state listener.
 */
package com.miui.gallery.picker.albumdetail;

public interface ItemStateListener {

}
