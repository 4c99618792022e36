// Stand-in for the vendor UI SDK's miuix.theme.token.BlurToken (no registry serves it): the blur presets'
// blend colours and blend modes, which the vendor renderer draws (MiuiBlurUiHelper, where nothing is blurred).
package miuix.theme.token;

public final class BlurToken {
    private BlurToken() {
    }

    public static final class BlendColor {
        private BlendColor() {
        }

        public static final class Dark {
            private Dark() {
            }

            /** A light veil over a dark background (ARGB colours of the two blend layers). */
            public static final int[] EXTRA_LIGHT = {0x66000000, 0x14FFFFFF};
        }
    }

    public static final class BlendMode {
        private BlendMode() {
        }

        public static final class Dark {
            private Dark() {
            }

            /** The blend modes of the two layers of {@link BlendColor.Dark#EXTRA_LIGHT}. */
            public static final int[] DEFAULT = {19, 3};
        }
    }
}
