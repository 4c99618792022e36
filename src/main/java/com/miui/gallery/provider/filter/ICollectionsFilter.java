/*
 * Extends the single-item filter to whole collections: each element goes through filter(D), and an
 * element whose result is null is dropped.
 */
package com.miui.gallery.provider.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 对数据模型进行过滤，保证拿到的数据是业务逻辑上需要的数据模型
 *
 * @param <D> 数据模型（Data）
 */
public interface ICollectionsFilter<D> extends ISingleFilter<D> {

    default Collection<D> filter(Collection<D> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            // Null or empty input yields an immutable empty set, not a list.
            return Collections.emptySet();
        }

        Collection<D> result = new ArrayList<>(dataList.size());

        // The loop runs over a copy, so it is not affected if the source collection changes
        // meanwhile.
        for (D entry : new ArrayList<>(dataList)) {
            D newDataModel = filter(entry);
            if (newDataModel != null) {
                result.add(newDataModel);
            }
        }
        return result;
    }

    default boolean containIndex() {
        return false;
    }
}
