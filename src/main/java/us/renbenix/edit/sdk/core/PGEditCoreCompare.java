package us.renbenix.edit.sdk.core;

import java.util.Comparator;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

/**
 * Orders effects by ascending priority. Equal priorities compare as 0, so their relative order in
 * the queue is not fixed.
 */
public class PGEditCoreCompare implements Comparator<PGAbsEffect> {

    /**
     * 比较器,返回的值用于队列排序,队列是从小到大排序的，列表头部元素是最小的。如果前面的值比后面的值小，则返回负值。否则返回正值。
     * Comparator.
     *
     * @param o1 specified the object to be compared
     * @param o2 specified the object to compare it
     * @return the compare result
     */
    @Override
    public int compare(PGAbsEffect o1, PGAbsEffect o2) {
        // Ties return 0. Neither effect wins, and the priority queue may place them in either
        // order.
        if (o1.getPriority() < o2.getPriority()) {
            return -1;
        } else if (o1.getPriority() > o2.getPriority()) {
            return 1;
        }
        return 0;
    }
}
