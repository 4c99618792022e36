package com.miui.gallery.util;

/**
 * The handle of a piece of work that ends later (a decoded GIF frame, a job of the pool): the same handle as
 * {@link com.miui.gallery.concurrent.Future}, under the name that the util package's callers use.
 */
public interface Future<T> extends com.miui.gallery.concurrent.Future<T> {
}
