package com.miui.gallery.util;

public class SneakyThrow {
    // Throws any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    public static <E extends Throwable> void sneakyThrow(Throwable error) throws E {
        throw (E) error;
    }

    public static void reThrow(Throwable t) {
        // Rethrows t as is, so callers need no throws clause.
        sneakyThrow(t);
    }
}
