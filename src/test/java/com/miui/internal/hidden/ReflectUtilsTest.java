/*
 * Calls private static methods of a nested class by name through ReflectUtils.invoke, with null as
 * the second argument. A boxed int must reach an int parameter, and a String must reach a
 * CharSequence parameter.
 */
package com.miui.internal.hidden;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReflectUtilsTest {

    @Test
    public void aMethodTakingAPrimitiveOrAnInterfaceIsCalledWithItsArguments() {
        assertEquals(42, ReflectUtils.invoke(Target.class.getName(), null, "twice", 21));
        assertEquals(3, ReflectUtils.invoke(Target.class.getName(), null, "length", "abc"));
    }

    private static class Target {
        private static int twice(int value) {
            return value * 2;
        }

        private static int length(CharSequence text) {
            return text.length();
        }
    }
}
