/*
 * Loads a result from params; release does nothing unless overridden.
 */
package com.miui.gallery.glide.load.data;

import java.io.IOException;

public interface IThumbFetcher<PARAMS, RESULT> {
    RESULT load(PARAMS msg) throws IOException;
    default void release(RESULT data) {
    }
}
