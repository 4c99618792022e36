/*
 * Null-safe helpers that compare one column of two cache items and read an integer column as a
 * long, choosing how to read the value from the cursor field type reported for that column.
 */
package com.miui.gallery.provider.cache;

import static android.database.Cursor.FIELD_TYPE_BLOB;
import static android.database.Cursor.FIELD_TYPE_FLOAT;
import static android.database.Cursor.FIELD_TYPE_INTEGER;
import static android.database.Cursor.FIELD_TYPE_NULL;
import static android.database.Cursor.FIELD_TYPE_STRING;

import android.text.TextUtils;

import com.miui.gallery.util.Numbers;

import java.util.Arrays;

public class CacheUtils {

    /**
     * The field type is taken from item1 only. A null type matches only when item2 also reports
     * null. Integer columns compare Long and Integer values across both boxed forms through
     * Numbers.equals.
     */
    public static boolean columnEquals(CacheItem item1, CacheItem item2, int column) {
        if (item1 == item2) {
            return true;
        }
        if (item1 == null || item2 == null) {
            return false;
        }
        switch (item1.getType(column)) {
            case FIELD_TYPE_BLOB:
                return Arrays.deepEquals((Byte[]) item1.get(column, true), (Byte[]) item2.get(column, true));
            case FIELD_TYPE_FLOAT:
                return Numbers.equals((Float) item1.get(column, true), (Float) item2.get(column, true));
            case FIELD_TYPE_INTEGER:
                Object v1 = item1.get(column, true);
                Object v2 = item2.get(column, true);
                if (v1 instanceof Long) {
                    return Numbers.equals((Long) v1, v2 instanceof Long ? (Long) v2 : (Integer) v2);
                } else {
                    return Numbers.equals((Integer) v1, v2 instanceof Long ? (Long) v2 : (Integer) v2);
                }
            case FIELD_TYPE_STRING:
                return TextUtils.equals((String) item1.get(column, true), (String) item2.get(column, true));
            case FIELD_TYPE_NULL:
                return item2.getType(column) == FIELD_TYPE_NULL;
            default:
                return false;
        }
    }

    /**
     * Returns 0 for a null item or a non-integer column. A Number value is widened with
     * longValue(), and any other value is parsed from its string form.
     */
    public static long getLong(CacheItem item, int column) {
        if (item != null && item.getType(column) == FIELD_TYPE_INTEGER) {
            Object o = item.get(column, true);
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
        }
        return 0L;
    }
}
