package miui.util.font;

/**
 * Sorts a text size into one of three bands and returns that band's rule table. Each table has ten
 * rows of two values, all between 0 and 9. RULES is indexed by the SIZE_ constants, so their order
 * must match.
 */
class FontScaleRules {

    public static final int SIZE_SMALL = 0;
    public static final int SIZE_NORMAL = 1;
    public static final int SIZE_LARGE = 2;
    public static final int SIZE_COUNT = 3;

    public static final int[][] SMALL_RULES = {
            {0, 5},
            {1, 5},
            {2, 5},
            {3, 6},
            {3, 6},
            {4, 7},
            {5, 8},
            {6, 8},
            {7, 8},
            {8, 9},
    };

    public static final int[][] NORAML_RULES = {
            {0, 5},
            {0, 5},
            {1, 6},
            {2, 6},
            {2, 7},
            {3, 8},
            {4, 8},
            {5, 9},
            {6, 9},
            {7, 9},
    };

    public static final int[][] LARGE_RULES = {
            {0, 2},
            {0, 3},
            {1, 4},
            {1, 5},
            {2, 6},
            {2, 7},
            {3, 8},
            {4, 9},
            {5, 9},
            {6, 9},
    };

    public static final int[][][] RULES = {
            SMALL_RULES,
            NORAML_RULES,
            LARGE_RULES,
    };

    private FontScaleRules() {
    }

    /**
     * Above 20 is large and strictly between 0 and 12 is small. Everything else, including 12 to
     * 20, zero and negatives, is normal: 20 gives SIZE_NORMAL and 20.5 gives SIZE_LARGE.
     */
    public static int getSizeGrade(float textSize) {
        if (textSize > 20) {
            return SIZE_LARGE;
        }
        if (textSize < 12f && textSize > 0) {
            return SIZE_SMALL;
        }
        return SIZE_NORMAL;

    }

    public static int[][] getRules(float textSize) {
        return RULES[getSizeGrade(textSize)];
    }
}
