/*
 * Holds constants for special photo types: an immutable map from type ids to long bit flags, and
 * an enum of Leica styles that pairs a type id with a string resource and is looked up from an
 * EXIF value. Each value in the map is a power of two, so several flags can be ORed into one long
 * mask.
 */
package com.miui.gallery.util.specialtype;

import com.google.common.collect.ImmutableMap;
import com.miui.gallery.R;

public class SpecialTypeConstant {

    /**
     * Maps each special type id to its bit flag.
     */
    public static final ImmutableMap<Integer, Long> SPECIAL_TYPE_CONVERT = ImmutableMap.<Integer, Long> builder()
            .put(1001, 0x0000001L)
            .put(1002, 0x0000002L)
            .put(1003, 0x0000004L)
            .put(1004, 0x0000008L)
            .put(1005, 0x0000010L)
            .put(1006, 0x0000020L)
            .put(1007, 0x0000040L)
            .put(1008, 0x0000080L)
            .put(1009, 0x0000100L)
            .put(1010, 0x0000200L)
            .put(1011, 0x0000400L)
            .put(1012, 0x0000800L)
            .put(1013, 0x0001000L)
            .put(1014, 0x0002000L)
            .put(1015, 0x0004000L)
            .put(1016, 0x0008000L)
            .put(1017, 0x0010000L)
            .put(1018, 0x0020000L)
            .put(1019, 0x0040000L)
            .put(1020, 0x0080000L)
            .put(1021, 0x0100000L)
            .put(1022, 0x0200000L)
            .put(1023, 0x0400000L)
            .put(1024, 0x0800000L)
            .put(1025, 0x1000000L)
            .put(1026, 0x2000000L)
            .put(1027, 0x4000000L)
            .put(1028, 0x8000000L)
            .put(1029, 0x10000000L)
            .put(1030, 0x20000000L)
            .put(1031, 0x40000000L)
            .put(1032, 0x80000000L)
            .put(1033, 0x100000000L)
            .put(1034, 0x200000000L)
            .put(1035, 0x400000000L)
            .put(1036, 0x800000000L)
            .put(1037, 0x1000000000L)
            .put(1038, 0x2000000000L)
            .put(1039, 0x4000000000L)
            .put(1040, 0x8000000000L)
            .put(1041, 0x10000000000L)
            .put(1042, 0x20000000000L)
            .put(1043, 0x40000000000L)
            .put(1044, 0x80000000000L)
            .put(1045, 0x100000000000L)
            .put(1046, 0x200000000000L)
            .put(1047, 0x400000000000L)
            .put(1048, 0x800000000000L)
            .put(1049, 0x1000000000000L)
            .put(1050, 0x2000000000000L)
            .put(1051, 0x4000000000000L)
            .put(1052, 0x8000000000000L)
            .put(1053, 0x10000000000000L)
            .put(1054, 0x20000000000000L)
            .put(1055, 0x40000000000000L)
            .put(1056, 0x80000000000000L)
            .put(1057, 0x100000000000000L)
            .put(1058, 0x200000000000000L)
            .put(1059, 0x800000000000000L)
            .put(1060, 0x1000000000000000L)
            .put(1061, 0x2000000000000000L)
            .put(1062, 0x8000000000000000L)
            .put(2001, 0x0400000000000000L)
            .put(2002, 0x100000000000L)
            .build();

    /**
     * Each constant carries a special type id (1064, 1065, 1068 or 1069) and the string resource
     * shown as its tip. The ids are not contiguous, so they cannot be derived from ordinal().
     */
    public enum PhotoLeicaStyle {
        AUTHENTIC(1064, R.string.tip_leica_authentic),
        VIBRANT(1065, R.string.tip_leica_vibrant),
        MAESTRO(1068, R.string.tip_leica_master_portrait),
        PORTRAIT(1069, R.string.tip_leica_portrait);

        /**
         * Special type id returned by getType(), for example 1068 for MAESTRO.
         */
        private final int mType;
        /**
         * Android string resource id of the style's tip text, returned by getResource().
         */
        private final int mResource;

        PhotoLeicaStyle(int type, int resource) {
            mType = type;
            mResource = resource;
        }

        public int getType() {
            return mType;
        }

        public int getResource() {
            return mResource;
        }

        /**
         * Maps an EXIF style value to a constant. The EXIF order differs from declaration order (0
         * is VIBRANT and 1 is AUTHENTIC), so values()[exifValue] would give the wrong style.
         * Example: an input of 2 returns MAESTRO, whose getType() is 1068.
         */
        public static PhotoLeicaStyle getByExifValue(int exifValue) {
            if (exifValue == 0) {
                return VIBRANT;
            } else if (exifValue == 1) {
                return AUTHENTIC;
            } else if (exifValue == 2) {
                return MAESTRO;
            } else if (exifValue == 3) {
                return PORTRAIT;
            }
            // Any value outside 0 to 3, negatives included, yields null, so callers must check the
            // result before calling getType() or getResource().
            return null;
        }
    }
}
