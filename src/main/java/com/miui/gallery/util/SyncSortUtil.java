/*
 * Sorts two parallel arrays in place by ascending id with recursive quicksort. Each timestamp
 * moves together with its id, so the pairs stay aligned. l and r are inclusive bounds, so a whole
 * array is sorted with l = 0 and r = length - 1. The long and int timestamp overloads run the same
 * steps.
 */
package com.miui.gallery.util;

public class SyncSortUtil {

    public static void sort(long[] timeStampArray,long[] idArray,int l,int r){
        if(l<r){
            int i = partition(timeStampArray,idArray,l,r);

            sort(timeStampArray,idArray,l, i - 1); // 对左边进行递归
            sort(timeStampArray,idArray,i + 1, r); // 对右边进行递归
        }
    }

    /**
     * Takes idArray[l] as the pivot and fills holes from alternating ends until l meets r, then
     * drops the pivot pair there. Example: ids [3,1,2] with timestamps [30,10,20] on 0..2. The
     * pivot is 3; the right scan stops at 2 and moves it into slot 0, and the left scan runs to
     * slot 2. The pivot lands in slot 2, giving [2,1,3] and [20,10,30] and returning 2. Ids equal
     * to the pivot may end up on either side.
     */
    public static int partition(long[] timeStampArray,long[] idArray,int l,int r){
        long longKey = idArray[l];
        long oldTimeStamp = timeStampArray[l];
        while (l<r){
            while (l<r&&idArray[r]>=longKey){
                r--;
            }
            idArray[l] = idArray[r];

            timeStampArray[l] = timeStampArray[r];
            while (l<r&&idArray[l]<=longKey){
                l++;
            }
            idArray[r] = idArray[l];
            timeStampArray[r] = timeStampArray[l];
        }
        idArray[r] = longKey;
        timeStampArray[r] = oldTimeStamp;
        return r;
    }

    public static void sort(int[] timeStampArray,long[] idArray,int l,int r){
        if(l<r){
            int i = partition(timeStampArray,idArray,l,r);

            sort(timeStampArray,idArray,l, i - 1); // 对左边进行递归
            sort(timeStampArray,idArray,i + 1, r); // 对右边进行递归
        }
    }

    public static int partition(int[] timeStampArray,long[] idArray,int l,int r){
        long longKey = idArray[l];
        int oldTimeStamp = timeStampArray[l];
        while (l<r){
            while (l<r&&idArray[r]>=longKey){
                r--;
            }
            idArray[l] = idArray[r];

            timeStampArray[l] = timeStampArray[r];
            while (l<r&&idArray[l]<=longKey){
                l++;
            }
            idArray[r] = idArray[l];
            timeStampArray[r] = timeStampArray[l];
        }
        idArray[r] = longKey;
        timeStampArray[r] = oldTimeStamp;
        return r;
    }
}
