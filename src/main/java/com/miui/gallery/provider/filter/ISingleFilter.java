/*
 * Single-item filter; ICollectionsFilter treats a null result as dropping the item.
 */
package com.miui.gallery.provider.filter;

public interface ISingleFilter<D> {

    D filter(D dataModel);
}
