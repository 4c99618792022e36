package com.miui.gallery.widget.recyclerview.grouped;

public class GroupedAdapterHelper {
    public static long getPackedPositionForGroup(int groupPosition) {
        // Child bits are all ones and read back as -1, so group 3 packs to 0xFFFFFFFF00000003.
        return 0xffffffffL & (groupPosition) | 0xffffffffL << 32;
    }

    /**
     * @param groupPosition index of the group for this child
     * @param childPosition index of the child within the group or 0xffffffff if
     *                      it is actually a group (a group has no position within itself)
     * @return the packed position containing group and child index
     */
    public static long getPackedPositionForChild(int groupPosition, int childPosition) {
        // Masks stop negative ints sign-extending: group 5, child 2 gives 0x0000000200000005.
        return (0xffffffffL & groupPosition) | ((0xffffffffL & childPosition) << 32);
    }

    public static int getPackedPositionChild(long packedPosition) {
        // Unsigned shift then cast; a packed group yields -1.
        return (int) (packedPosition >>> 32);
    }

    public static int getPackedPositionGroup(long packedPosition) {
        return (int) (0xffffffff & packedPosition);
    }
}
