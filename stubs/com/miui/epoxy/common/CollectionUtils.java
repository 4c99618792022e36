package com.miui.epoxy.common;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vendor's epoxy list library (com.miui.epoxy): a new empty list that the caller may fill. */
public class CollectionUtils {
    public static <T> List<T> emptyList() {
        return new ArrayList<>();
    }
}
