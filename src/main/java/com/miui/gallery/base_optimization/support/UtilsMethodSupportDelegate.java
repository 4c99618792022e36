/*
 * Implements those checks as one process-wide instance, handing text to TextUtils.isEmpty and
 * equality to Objects.equals, so two nulls count as equal.
 */
package com.miui.gallery.base_optimization.support;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Objects;

public class UtilsMethodSupportDelegate implements IUtilsMethodSupport {

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates INSTANCE exactly once.
     */
    public static class SingletonHolder {
        public final static UtilsMethodSupportDelegate INSTANCE = new UtilsMethodSupportDelegate();
    }

    public static UtilsMethodSupportDelegate getInstance() {
        return UtilsMethodSupportDelegate.SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
    @Override
    public boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
    @Override
    public boolean isEquals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * This varargs overload is not in the interface. It is true for a null array or zero
     * arguments, so isEmpty() with no arguments returns true.
     */
    public <T> boolean isEmpty(T... items) {
        return items == null || items.length == 0;
    }

    @Override
    public boolean isEmpty(Object present) {
        return present == null;
    }
}
