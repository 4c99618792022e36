/*
 * Looks up two boolean fields and three methods of View by name when the class loads and makes
 * them accessible; a name that View lacks fails class initialization. Each handle then reads,
 * writes or calls on the view passed in, wrapping reflective errors in IllegalStateException.
 */
package com.xiaomi.mirror;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the vendor's generated reflection proxy of the private press state of
 * {@link View}: the two flags of a context-button press and the three methods that set the pressed
 * state and drop the pending tap and long-press callbacks, reached by reflection on the stock
 * class.
 */
public final class ButtonPressProxy {
    public static final BooleanField mInContextButtonPress = new BooleanField("mInContextButtonPress");
    public static final BooleanField mHasPerformedLongPress = new BooleanField("mHasPerformedLongPress");
    public static final ViewMethod setPressed =
            new ViewMethod("setPressed", boolean.class, float.class, float.class);
    public static final ViewMethod removeTapCallback = new ViewMethod("removeTapCallback");
    public static final ViewMethod removeLongPressCallback = new ViewMethod("removeLongPressCallback");

    private ButtonPressProxy() {
    }

    public static final class BooleanField {
        private final Field mField;

        BooleanField(String name) {
            try {
                mField = View.class.getDeclaredField(name);
                mField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }

        public boolean get(View view) {
            try {
                return mField.getBoolean(view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(View view, boolean value) {
            try {
                mField.setBoolean(view, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class ViewMethod {
        private final Method mMethod;

        ViewMethod(String name, Class<?>... parameterTypes) {
            try {
                mMethod = View.class.getDeclaredMethod(name, parameterTypes);
                mMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        public Object invoke(View view, Object[] args) {
            try {
                return mMethod.invoke(view, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
