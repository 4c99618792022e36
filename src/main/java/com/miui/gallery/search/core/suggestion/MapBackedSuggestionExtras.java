/*
 * Holds suggestion extras as string columns in a map that may be absent or created on first write.
 * Lookups return null when no map is held. Equality and hashing compare key/value contents with
 * any SuggestionExtras, so extras with the same entries match whatever their class.
 */
package com.miui.gallery.search.core.suggestion;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MapBackedSuggestionExtras implements SuggestionExtras {

    /**
     * May be null; it is then created by the first putExtra call.
     */
    public Map<String, String> mExtras;

    /**
     * Keeps the given map itself, so putExtra also writes into the caller's map.
     */
    public MapBackedSuggestionExtras(Map<String, String> bundle) {
        mExtras = bundle;
    }

    public MapBackedSuggestionExtras(String key, String data) {
        mExtras = new HashMap<>(1);
        mExtras.put(key, data);
    }

    @Override
    public Collection<String> getExtraColumnNames() {
        // Null, not an empty set, when no map is held; equals relies on this.
        return mExtras != null ? mExtras.keySet() : null;
    }

    @Override
    public String getExtra(String columnName) {
        return mExtras != null ? mExtras.get(columnName) : null;
    }

    public void putExtra(String key, String value) {
        if(mExtras  == null) {
            mExtras = new HashMap<>(1);
        }
        mExtras.put(key, value);
    }

    /**
     * 两个extras相等的条件是:
     * 1. extras一样, {@link #getExtraColumnNames()}返回的key集合里对应的value数据相等
     * 2. 两个extras都没有数据
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof SuggestionExtras)) {
            return false;
        }

        // Two extras without a map are equal, but a missing map never equals an empty one: null
        // names on one side only fall through to the final false.
        if(o == this || getExtraColumnNames() == null && ((SuggestionExtras)o).getExtraColumnNames() == null) {
            return true;
        }

        SuggestionExtras others = (SuggestionExtras) o;
        if(getExtraColumnNames() != null && others.getExtraColumnNames() != null) {
            Collection<String> thisColumnNames = getExtraColumnNames();
            Collection<String> otherColumnNames = others.getExtraColumnNames();
            // Both sides must hold the same keys; keys found only in the other extras make them unequal.
            if (thisColumnNames.size() != otherColumnNames.size()
                    || !otherColumnNames.containsAll(thisColumnNames)) {
                return false;
            }
            for (String columnName : thisColumnNames) {
                // Values compare null-safely, so a key mapped to null matches only null on the
                // other side.
                if (!Objects.equals(this.getExtra(columnName), others.getExtra(columnName))) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        Collection<String> names = getExtraColumnNames();
        if (names == null) {
            return 0;
        }
        // Sums key-hash XOR value-hash per entry, so the result is independent of iteration order;
        // extras that equal each other therefore hash alike.
        int h = 0;
        for (String name : names) {
            h += Objects.hashCode(name) ^ Objects.hashCode(getExtra(name));
        }
        return h;
    }

    public String toString() {
        return super.toString() + ", data:" + mExtras;
    }
}
