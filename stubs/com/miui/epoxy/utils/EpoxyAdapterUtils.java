package com.miui.epoxy.utils;

/**
 * Stand-in for the vendor's epoxy list library (com.miui.epoxy): the view type of a model's rows is its layout
 * resource, so one type per layout (and one pool per layout in a recycled view pool).
 */
public class EpoxyAdapterUtils {
    public static int calculateItemViewType(int layoutRes) {
        return layoutRes;
    }
}
