package miuix.theme.token;

/**
 * Stand-in for the vendor UI SDK's blur token: the colours laid over a blurred background and their blend modes,
 * for the light and the dark theme (called members only; the vendor renderer draws them, MiuiBlurUiHelper here
 * blurs nothing).
 */
public final class BlurToken {
    private BlurToken() {
    }

    public static final class BlendColor {
        public static final class Light {
            public static final int[] DEFAULT = {0x99F7F7F7};
            public static final int[] LIGHT = {0x66FFFFFF};
        }

        public static final class Dark {
            public static final int[] DEFAULT = {0x99242424};
            /** A light veil over a dark background (ARGB colours of the two blend layers). */
            public static final int[] EXTRA_LIGHT = {0x66000000, 0x14FFFFFF};
        }
    }

    public static final class BlendMode {
        public static final class Light {
            public static final int[] DEFAULT = {3};
        }

        public static final class Dark {
            /** The blend modes of the two layers of {@link BlendColor.Dark#EXTRA_LIGHT}. */
            public static final int[] DEFAULT = {19, 3};
        }
    }
}
