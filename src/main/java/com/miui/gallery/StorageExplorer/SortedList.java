/*
 * ArrayList kept in comparator order: add(E) inserts at the binary-search position, indexOf and
 * remove find elements by binary search, and setComparator re-sorts. The order holds only while
 * elements arrive through add(E).
 */
package com.miui.gallery.StorageExplorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortedList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    private Comparator mComparator;

    public SortedList(Comparator comparator) {
        mComparator = comparator;
    }

    public void setComparator(Comparator comparator) {
        mComparator = comparator;
        Collections.sort(this, mComparator);
    }

    @Override
    public int indexOf(Object object) {
        // Elements that compare as 0 count as a match even if not equal().
        int index = Collections.binarySearch(this, object, mComparator);
        if (index < 0) {
            index = -1;
        }
        return index;
    }

    @Override
    public boolean add(E object) {
        int index = Collections.binarySearch(this, object, mComparator);
        // binarySearch returns -(insertion point) - 1 when absent; -3 becomes insertion index 2.
        if (index < 0) index = -index - 1;
        super.add(index, object);
        return true;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) super.remove(index);
        return index >= 0;
    }

}
