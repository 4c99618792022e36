package com.miui.gallery;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Predicate;

/** Finds views in a page's tree for the screen tests. */
public final class ViewTestSupport {
    private ViewTestSupport() {
    }

    /** The first view, depth first from {@code view}, that matches; null if none does. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }
}
