/*
 * Converts media special types between a legacy long bitmask and a colon-delimited string of
 * integer codes, and builds SQL selections that match either form. The string form is ":a:b:",
 * written by convertToString and convertToStringFromOldFlags and parsed back into a set by
 * convertToTypeData. mergeSpecialTypeFlagsStr picks which stored value to use: the new string, or
 * the converted old mask when the string is empty and the mask is nonzero. The two selection
 * builders join a bitwise test on specialTypeFlags with LIKE patterns on specialTypeFlagsNew,
 * using the lookup maps in AlbumConstants.MedidTypeScene.
 */
package com.miui.gallery.util.specialtype;

import android.text.TextUtils;

import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashSet;
import java.util.Set;

public class SpecialTypeHelper {

    /**
     * Written before the first code and after every code, so each stored code sits between two
     * colons; the LIKE patterns built below depend on that framing.
     */
    private static final String MEDIA_TYPE_BEGIN = ":";

    /**
     * 如果specialTypeFlagsNew为空，specialTypeFlags有值的情况下，则由specialTypeFlags转换得到
     */
    public static String mergeSpecialTypeFlagsStr(Long specialTypeFlags, String specialTypeFlagsNew) {
        String result;
        // With no old value the new string passes through as it is: (null, ":1001:") gives
        // ":1001:" and (null, null) gives null.
        if (specialTypeFlags == null) {
            return specialTypeFlagsNew;
        }
        // Only a nonzero old value is converted. Zero falls through to the new string, which may
        // itself be empty or null.
        if (TextUtils.isEmpty(specialTypeFlagsNew) && specialTypeFlags != 0) {
            result = convertToStringFromOldFlags(specialTypeFlags);
        } else {
            result = specialTypeFlagsNew;
        }
        return result;

    }

    /**
     * Example: (5L, null) converts the mask to ":1001:1003:" and yields {1001, 1003}; (5L,
     * ":2001:") ignores the mask and yields {2001}.
     */
    public static Set<Integer> mergeSpecialTypeFlags(Long specialTypeFlags, String specialTypeFlagsNew) {
        String specialTypeStr = mergeSpecialTypeFlagsStr(specialTypeFlags, specialTypeFlagsNew);
        return convertToTypeData(specialTypeStr);
    }

    public static Set<Integer> convertToTypeData(String special) {
        Set<Integer> newDataSet = new HashSet<>();
        // Null or empty input gives an empty set, not null.
        if (TextUtils.isEmpty(special)) {
            return newDataSet;
        }
        // Splitting ":1001:abc:1003:" gives "", "1001", "abc", "1003" (String.split drops the
        // trailing empty piece); the empty piece is skipped, "abc" is logged and dropped, and the
        // result is {1001, 1003}. Repeated codes collapse because the result is a set.
        String[] split = special.split(":");
        for (String data : split) {
            try {
                if (!TextUtils.isEmpty(data)) {
                    int newData = Integer.parseInt(data);
                    newDataSet.add(newData);
                }
            } catch (NumberFormatException ignore) {
                DefaultLogger.w("SpecialTypeHelper", "convertToTypeData from String error: " + ignore.getMessage());
            }
        }
        return newDataSet;
    }

    public static String convertToString(Set<Integer> specialTypeSet) {
        // Returns null rather than ":" when BaseMiscUtil.isValid rejects the set.
        if (!BaseMiscUtil.isValid(specialTypeSet)) {
            return null;
        }
        StringBuilder typeData = new StringBuilder();
        //数据库中specialTypeFlagsNew每个值都用分隔符包起来，避免模糊匹配的情况下出现重复匹配
        typeData.append(MEDIA_TYPE_BEGIN);
        // Codes appear in the set's iteration order; {1001, 1003} gives ":1001:1003:" when
        // iterated in that order.
        for (Integer newData : specialTypeSet) {
            typeData.append(newData).append(MEDIA_TYPE_BEGIN);
        }
        return typeData.toString();
    }

    /**
     * Turns the old bitmask into the new string format. For bits 0 to 57, bit i maps to 1001 + i;
     * for example 0x5 gives ":1001:1003:". Zero input returns null.
     */
    public static String convertToStringFromOldFlags(long specialTypeFlags) {
        if (specialTypeFlags == 0) {
            return null;
        }
        // Codes are appended in the order of the checks below, not sorted by value.
        StringBuilder typeData = new StringBuilder();
        //数据库中specialTypeFlagsNew每个值都用分隔符包起来，避免模糊匹配的情况下出现重复匹配
        typeData.append(MEDIA_TYPE_BEGIN);
        if ((0x1L & specialTypeFlags) != 0) {
            typeData.append(1001).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x2L & specialTypeFlags) != 0) {
            typeData.append(1002).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x4L & specialTypeFlags) != 0) {
            typeData.append(1003).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x8L & specialTypeFlags) != 0) {
            typeData.append(1004).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x10L & specialTypeFlags) != 0) {
            typeData.append(1005).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x20L & specialTypeFlags) != 0) {
            typeData.append(1006).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x40L & specialTypeFlags) != 0) {
            typeData.append(1007).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x80L & specialTypeFlags) != 0) {
            typeData.append(1008).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x100L & specialTypeFlags) != 0) {
            typeData.append(1009).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x200L & specialTypeFlags) != 0) {
            typeData.append(1010).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x400L & specialTypeFlags) != 0) {
            typeData.append(1011).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x800L & specialTypeFlags) != 0) {
            typeData.append(1012).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x1000L & specialTypeFlags) != 0) {
            typeData.append(1013).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x2000L & specialTypeFlags) != 0) {
            typeData.append(1014).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x4000L & specialTypeFlags) != 0) {
            typeData.append(1015).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x8000L & specialTypeFlags) != 0) {
            typeData.append(1016).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x10000L & specialTypeFlags) != 0) {
            typeData.append(1017).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x20000L & specialTypeFlags) != 0) {
            typeData.append(1018).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x40000L & specialTypeFlags) != 0) {
            typeData.append(1019).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x80000L & specialTypeFlags) != 0) {
            typeData.append(1020).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x100000L & specialTypeFlags) != 0) {
            typeData.append(1021).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x200000L & specialTypeFlags) != 0) {
            typeData.append(1022).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x400000L & specialTypeFlags) != 0) {
            typeData.append(1023).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x800000L & specialTypeFlags) != 0) {
            typeData.append(1024).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x1000000L & specialTypeFlags) != 0) {
            typeData.append(1025).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x2000000L & specialTypeFlags) != 0) {
            typeData.append(1026).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x4000000L & specialTypeFlags) != 0) {
            typeData.append(1027).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x8000000L & specialTypeFlags) != 0) {
            typeData.append(1028).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x10000000L & specialTypeFlags) != 0) {
            typeData.append(1029).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x20000000L & specialTypeFlags) != 0) {
            typeData.append(1030).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x40000000L & specialTypeFlags) != 0) {
            typeData.append(1031).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x80000000L & specialTypeFlags) != 0) {
            typeData.append(1032).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x100000000L & specialTypeFlags) != 0) {
            typeData.append(1033).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x200000000L & specialTypeFlags) != 0) {
            typeData.append(1034).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x400000000L & specialTypeFlags) != 0) {
            typeData.append(1035).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x800000000L & specialTypeFlags) != 0) {
            typeData.append(1036).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x1000000000L & specialTypeFlags) != 0) {
            typeData.append(1037).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x2000000000L & specialTypeFlags) != 0) {
            typeData.append(1038).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x4000000000L & specialTypeFlags) != 0) {
            typeData.append(1039).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x8000000000L & specialTypeFlags) != 0) {
            typeData.append(1040).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x10000000000L & specialTypeFlags) != 0) {
            typeData.append(1041).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x20000000000L & specialTypeFlags) != 0) {
            typeData.append(1042).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x40000000000L & specialTypeFlags) != 0) {
            typeData.append(1043).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x80000000000L & specialTypeFlags) != 0) {
            typeData.append(1044).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x100000000000L & specialTypeFlags) != 0) {
            typeData.append(1045).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x200000000000L & specialTypeFlags) != 0) {
            typeData.append(1046).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x400000000000L & specialTypeFlags) != 0) {
            typeData.append(1047).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x800000000000L & specialTypeFlags) != 0) {
            typeData.append(1048).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x1000000000000L & specialTypeFlags) != 0) {
            typeData.append(1049).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x2000000000000L & specialTypeFlags) != 0) {
            typeData.append(1050).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x4000000000000L & specialTypeFlags) != 0) {
            typeData.append(1051).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x8000000000000L & specialTypeFlags) != 0) {
            typeData.append(1052).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x10000000000000L & specialTypeFlags) != 0) {
            typeData.append(1053).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x20000000000000L & specialTypeFlags) != 0) {
            typeData.append(1054).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x40000000000000L & specialTypeFlags) != 0) {
            typeData.append(1055).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x80000000000000L & specialTypeFlags) != 0) {
            typeData.append(1056).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x100000000000000L & specialTypeFlags) != 0) {
            typeData.append(1057).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x200000000000000L & specialTypeFlags) != 0) {
            typeData.append(1058).append(MEDIA_TYPE_BEGIN);
        }
        // From here the 1001 + i pattern no longer holds: bit 59 gives 1059, bits 60 and 61 give
        // 1060 and 1061, and bit 63 gives 1062; bit 58 is checked further down.
        if ((0x800000000000000L & specialTypeFlags) != 0) {
            typeData.append(1059).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x1000000000000000L & specialTypeFlags) != 0) {
            typeData.append(1060).append(MEDIA_TYPE_BEGIN);
        }
        if ((0x2000000000000000L & specialTypeFlags) != 0) {
            typeData.append(1061).append(MEDIA_TYPE_BEGIN);
        }
        // This mask is the sign bit, so the check holds for every negative input.
        if ((0x8000000000000000L & specialTypeFlags) != 0) {
            typeData.append(1062).append(MEDIA_TYPE_BEGIN);
        }
        // Bit 58 maps to 2001 and is appended after all 10xx codes, so a mask with bits 0 and 58
        // set gives ":1001:2001:".
        if ((0x400000000000000L & specialTypeFlags) != 0) {
            typeData.append(2001).append(MEDIA_TYPE_BEGIN);
        }
        // Bit 44 is tested a second time here, so it yields both 1045 and 2002; 0x100000000000L
        // alone gives ":1045:2002:".
        if ((0x100000000000L & specialTypeFlags) != 0) {
            typeData.append(2002).append(MEDIA_TYPE_BEGIN);
        }
        return typeData.toString();
    }

    /**
     * 包含旧版本的specialTypeFlags来查询
     */
    public static String generateSelectionSqlForSpecialTypeFlags(AlbumConstants.MedidTypeScene.MediaType[] mediaTypes) {
        // Null or empty input returns null instead of a clause.
        if (mediaTypes == null || mediaTypes.length == 0) {
            return null;
        }
        long specialTypeFlags = 0;
        // ORs together the legacy masks of all requested types; a type absent from the old map
        // adds nothing, and if none is found the mask stays 0, so the bitwise branch matches no
        // row.
        for (AlbumConstants.MedidTypeScene.MediaType mediaType : mediaTypes) {
            Long temp = AlbumConstants.MedidTypeScene.MEDIA_TYPE_CONVERT_SPECIAL_TYPES_OLD.get(mediaType);
            if (temp != null) {
                specialTypeFlags |= temp;
            }
        }
        StringBuilder selection = new StringBuilder();
        // Opens the group of LIKE tests; it is closed by the "))" appended when the final string
        // is built.
        selection.append("(");
        boolean isFirst = true;
        for (AlbumConstants.MedidTypeScene.MediaType temp : mediaTypes) {
            Set<Integer> typeList = AlbumConstants.MedidTypeScene.MEDIA_TYPE_CONVERT_SPECIAL_TYPES.get(temp);
            if (BaseMiscUtil.isValid(typeList)) {
                // Joins this type's patterns to the previous type's; isFirst is then set back to
                // true so the inner loop adds no second " OR " before its first pattern.
                if (!isFirst) {
                    selection.append(" OR ");
                }
                isFirst = true;
                for (Integer type : typeList) {
                    // Null entries in a code set are skipped.
                    if (type == null) {
                        continue;
                    }
                    if (!isFirst) {
                        selection.append(" OR ");
                    }
                    selection.append("specialTypeFlagsNew LIKE ")
                            .append("'%").append(MEDIA_TYPE_BEGIN).append(type).append(MEDIA_TYPE_BEGIN).append("%'");
                    isFirst = false;
                }
                // Records that a group has been written, so the next type with a non-empty set is
                // preceded by " OR ".
                isFirst = false;
            }
        }
        // For a type mapping to old mask 1 and codes {1001}, the finished string is
        // ((specialTypeFlags !=0 AND specialTypeFlags & 1 != 0) OR (specialTypeFlagsNew NOT NULL
        // AND (specialTypeFlagsNew LIKE '%:1001:%'))).
        StringBuilder newFlag = new StringBuilder();
        // The mask is appended as a signed decimal number, so a mask including bit 63 is written
        // as a negative value.
        newFlag.append("(specialTypeFlags !=0")
                .append(" AND ")
                .append("specialTypeFlags & ").append(specialTypeFlags).append(" != 0").append(")")
                .append(" OR ")
                .append("(specialTypeFlagsNew NOT NULL").append(" AND ")
                .append(selection).append("))");
        selection = newFlag;
        // The outer parentheses keep both OR branches together when the result is ANDed with other
        // conditions.
        selection.insert(0, "(").append(")");
        return selection.toString();
    }

    /**
     * 包含旧版本的specialTypeFlags来查询
     */
    public static String generateSelectionForSpecialTypeFlags(AlbumConstants.MedidTypeScene.MediaType[] mediaTypes) {
        // Builds the same string as generateSelectionSqlForSpecialTypeFlags for the same input,
        // step for step.
        if (mediaTypes == null || mediaTypes.length == 0) {
            return null;
        }
        long specialTypeFlags = 0;
        // Same OR of legacy masks; 0 when no requested type has an old entry.
        for (AlbumConstants.MedidTypeScene.MediaType mediaType : mediaTypes) {
            Long temp = AlbumConstants.MedidTypeScene.MEDIA_TYPE_CONVERT_SPECIAL_TYPES_OLD.get(mediaType);
            if (temp != null) {
                specialTypeFlags |= temp;
            }
        }
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        boolean isFirst = true;
        for (AlbumConstants.MedidTypeScene.MediaType temp : mediaTypes) {
            Set<Integer> typeList = AlbumConstants.MedidTypeScene.MEDIA_TYPE_CONVERT_SPECIAL_TYPES.get(temp);
            if (BaseMiscUtil.isValid(typeList)) {
                // As above, " OR " separates groups, and resetting isFirst keeps the inner loop
                // from adding a second one.
                if (!isFirst) {
                    selection.append(" OR ");
                }
                isFirst = true;
                for (Integer type : typeList) {
                    if (type == null) {
                        continue;
                    }
                    if (!isFirst) {
                        selection.append(" OR ");
                    }
                    // Here the patterns are appended with enclosing single quotes, giving for
                    // example specialTypeFlagsNew LIKE '%:1001:%'.
                    selection.append("specialTypeFlagsNew LIKE ")
                            .append("'%").append(MEDIA_TYPE_BEGIN).append(type).append(MEDIA_TYPE_BEGIN).append("%'");
                    isFirst = false;
                }
                // Ensures the next non-empty group is preceded by " OR ".
                isFirst = false;
            }
        }
        StringBuilder newFlag = new StringBuilder();
        // Same final shape as the other builder: bitwise test on the old column OR LIKE tests on
        // the new column, all wrapped in one pair of parentheses.
        newFlag.append("(specialTypeFlags !=0")
                .append(" AND ")
                .append("specialTypeFlags & ").append(specialTypeFlags).append(" != 0").append(")")
                .append(" OR ")
                .append("(specialTypeFlagsNew NOT NULL").append(" AND ")
                .append(selection).append("))");
        selection = newFlag;
        selection.insert(0, "(").append(")");
        return selection.toString();
    }
}
