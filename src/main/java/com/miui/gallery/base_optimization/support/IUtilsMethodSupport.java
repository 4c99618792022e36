/*
 * Declares null-tolerant emptiness checks for text, collections and plain references, plus a
 * null-tolerant equality test.
 */
package com.miui.gallery.base_optimization.support;

import java.util.Collection;

public interface IUtilsMethodSupport {
    boolean isEmpty(CharSequence text);

    boolean isEmpty(Collection<?> collection);

    boolean isEquals(Object first, Object second);

    boolean isEmpty(Object present);
}
