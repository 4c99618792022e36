/*
 * Helpers for view hierarchies. They suppress layout on a ViewGroup through reflection, set the
 * enabled state of every leaf view under a group, and remove a view from its parent when it has
 * one. Null groups are rejected with a NullPointerException.
 */
package com.miui.gallery.editor.photo.utils;

import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        if (group == null) {
            throw new NullPointerException("ViewGroup can't be null");
        }

        // The method is looked up by reflection at runtime. If it is missing or the call fails,
        // the error is logged and the group is left as it was.
        try {
            Method method = ViewGroup.class.getMethod("suppressLayout", boolean.class);
            method.invoke(group, suppress);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, e);
        }
    }

    public static void setEnabled(ViewGroup group, boolean enabled) {
        if (group == null) {
            throw new NullPointerException("ViewGroup can't be null");
        }

        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);

            // Recurses into nested groups and sets the flag only on leaf views. Neither the top
            // group nor any nested group has its own enabled state changed.
            if (view instanceof ViewGroup) {
                setEnabled((ViewGroup) view, enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public static void tryDetachView(View view) {
        // Does nothing for a null view or a view without a ViewGroup parent, so calling it a
        // second time has no effect.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
    }
}
