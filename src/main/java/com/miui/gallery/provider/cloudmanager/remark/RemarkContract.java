/*
 * Declares the file operation kinds, numbered operation types and priority levels that remark
 * records use.
 */
package com.miui.gallery.provider.cloudmanager.remark;

public class RemarkContract {

    public enum RemarkFileOperationType {

        MOVE,

        COPY,

        PURGE

    }

    public enum RemarkOperationType {

        INVALID(0),

        @Deprecated
        HANDLE_FILE(1),

        MOVE(2),

        COPY(3),

        DELETE(4),

        RECOVERY(5),

        PURGE(6),

        CLEAN_LOCAL(7);

        private final int mOperationType;

        RemarkOperationType(final int type) {
            mOperationType = type;
        }

        /**
         * Looks up a numeric code with a linear scan over values(); a code with no match, such as
         * 9, maps to INVALID rather than null.
         */
        public static RemarkOperationType fromType(final int type) {
            for (RemarkOperationType operationType : RemarkOperationType.values()) {
                if (operationType.getOperationType() == type) {
                    return operationType;
                }
            }

            return INVALID;
        }

        public int getOperationType() {
            return mOperationType;
        }

    }

    public enum RemarkPriority {

        LEVEL_0(0),

        LEVEL_1(1),

        LEVEL_2(2),

        LEVEL_3(3);

        /**
         * Each level stores the same number as its position, 0 through 3.
         */
        private final int mPriority;

        RemarkPriority(final int type) {
            mPriority = type;
        }

    }
}
