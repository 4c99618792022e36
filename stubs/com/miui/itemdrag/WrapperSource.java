package com.miui.itemdrag;

/**
 * Stand-in for the vendor item-drag library's wrapper marker (not served by any registry): an adapter that
 * wraps another one for dragging answers the adapter it wraps.
 */
public interface WrapperSource {
    Object getSource();
}
