/*
 * Turns an album's sort-by value into either an in-memory comparator for MediaItem lists or an SQL
 * ORDER BY clause, so both paths follow the same setting. The absolute value picks the field (1
 * name, 2 size, 3 date) and the sign picks the direction. Each comparator extends ComparatorBase,
 * which multiplies the field comparison by +1 or -1. The six instances are built once and held in
 * a static map.
 */
package com.miui.gallery.util;

import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MediaItemComparator {
    private static final Comparator<MediaItem> DATE_COMPARATOR_ASC = new DateModifiedComparator(true);
    private static final Comparator<MediaItem> DATE_COMPARATOR_DESC = new DateModifiedComparator(false);
    private static final Comparator<MediaItem> NAME_COMPARATOR_ASC = new NameComparator(true);
    private static final Comparator<MediaItem> NAME_COMPARATOR_DESC = new NameComparator(false);
    private static final Comparator<MediaItem> SIZE_COMPARATOR_ASC = new SizeComparator(true);
    private static final Comparator<MediaItem> SIZE_COMPARATOR_DESC = new SizeComparator(false);
    private static final HashMap<Integer, Comparator<MediaItem>> sComparators = new LinkedHashMap();

    private static abstract class ComparatorBase implements Comparator<MediaItem> {
        /**
         * Holds either 1 or -1; multiplying a comparison result by -1 reverses the order without a
         * second comparison routine.
         */
        protected int mSortCoefficient = 1;

        ComparatorBase(boolean ascend) {
            this.mSortCoefficient = ascend ? 1 : -1;
        }
    }

    public static class NameComparator extends ComparatorBase {
        NameComparator(boolean ascend) {
            super(ascend);
        }

        public int compare(MediaItem mediaItemA, MediaItem mediaItemB) {
            // Names compare case-insensitively. When they tie, the path string decides, so items
            // with equal names but different paths still get a fixed order, and the coefficient
            // reverses both steps alike.
            int mNameResult = mediaItemA.getNameForCompare().compareToIgnoreCase(mediaItemB.getNameForCompare());
            if (mNameResult != 0) {
                return this.mSortCoefficient * mNameResult;
            }
            return this.mSortCoefficient * mediaItemA.getPath().toString().compareTo(mediaItemB.getPath().toString());
        }
    }

    private static class DateModifiedComparator extends ComparatorBase {
        DateModifiedComparator(boolean ascend) {
            super(ascend);
        }

        public int compare(MediaItem mediaItemA, MediaItem mediaItemB) {
            // Dates are compared through Utils.compare, then the coefficient flips the sign for
            // descending order.
            return this.mSortCoefficient * Utils.compare(mediaItemA.getDateForCompare(), mediaItemB.getDateForCompare());
        }
    }

    public static class SizeComparator extends ComparatorBase {
        SizeComparator(boolean ascend) {
            super(ascend);
        }

        public int compare(MediaItem mediaItemA, MediaItem mediaItemB) {
            return this.mSortCoefficient * Utils.compare(mediaItemA.getSize(), mediaItemB.getSize());
        }
    }

    // Keys are album sort-by values; negative means descending
    static {
        sComparators.put(Integer.valueOf(1), NAME_COMPARATOR_ASC);
        sComparators.put(Integer.valueOf(-1), NAME_COMPARATOR_DESC);
        sComparators.put(Integer.valueOf(3), DATE_COMPARATOR_ASC);
        sComparators.put(Integer.valueOf(-3), DATE_COMPARATOR_DESC);
        sComparators.put(Integer.valueOf(2), SIZE_COMPARATOR_ASC);
        sComparators.put(Integer.valueOf(-2), SIZE_COMPARATOR_DESC);
    }

    public static final Comparator<MediaItem> getComparator(String albumKey) {
        // Looks up the album's stored sort-by value; a value other than ±1, ±2 or ±3 has no entry,
        // so the map returns null.
        return sComparators.get(Integer.valueOf(AlbumUtils.getAlbumSortBy(albumKey)));
    }

    public static String getOrderClause(String albumKey, boolean isImage) {
        String orderClause;
        String mediaField;
        String sortOper;
        // The _id tie-breaker is always descending, whatever direction the main field uses.
        String dbIdSortOper = " DESC";
        int mSortBy = AlbumUtils.getAlbumSortBy(albumKey);
        if (mSortBy < 0) {
            sortOper = " DESC ";
        } else {
            sortOper = " ASC ";
        }
        // The direction was already fixed from the sign above, so only the magnitude picks the
        // column.
        switch (Math.abs(mSortBy)) {
            case 1:
                if (isImage) {
                    mediaField = "_display_name";
                } else {
                    mediaField = "_display_name";
                }
                orderClause = mediaField + sortOper;
                break;
            case 2:
                if (isImage) {
                    mediaField = "_size";
                } else {
                    mediaField = "_size";
                }
                orderClause = mediaField + sortOper;
                break;
            case 3:
                if (isImage) {
                    mediaField = "datetaken";
                } else {
                    mediaField = "datetaken";
                }
                orderClause = mediaField + sortOper;
                break;
            default:
                // With no known field, the clause holds only the direction word, and the assertion
                // is given false with a message.
                orderClause = sortOper;
                Utils.assertTrue(false, "local album sort by is wrong.");
                break;
        }
        // For sort-by -3 this yields "datetaken DESC ,_id DESC", so rows with equal dates fall
        // back to the higher _id first.
        return orderClause + "," + "_id" + dbIdSortOper;
    }
}
