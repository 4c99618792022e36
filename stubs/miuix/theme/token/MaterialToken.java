package miuix.theme.token;

/**
 * Stand-in for the vendor UI SDK's material token: the values of one frosted material (level, name, theme,
 * colour blend, blur, mask blur and bloom stroke).
 */
public class MaterialToken {
    public final int level;
    public final String name;
    public final String theme;
    public final ColorBlendToken colorBlend;
    public final int[] blur;
    public final BloomStrokeToken bloomStroke;
    public final int maskBlur;

    private MaterialToken(Builder builder) {
        level = builder.mLevel;
        name = builder.mName;
        theme = builder.mTheme;
        colorBlend = builder.mColorBlend;
        blur = builder.mBlur;
        bloomStroke = builder.mBloomStroke;
        maskBlur = builder.mMaskBlur;
    }

    public static class Builder {
        private final int mLevel;
        private final String mName;
        private final String mTheme;
        private ColorBlendToken mColorBlend;
        private int[] mBlur;
        private BloomStrokeToken mBloomStroke;
        private int mMaskBlur;

        public Builder(int level, String name, String theme) {
            mLevel = level;
            mName = name;
            mTheme = theme;
        }

        public Builder setColorBlend(ColorBlendToken colorBlend) {
            mColorBlend = colorBlend;
            return this;
        }

        public Builder setBlur(int... blur) {
            mBlur = blur;
            return this;
        }

        public Builder setBloomStroke(BloomStrokeToken bloomStroke) {
            mBloomStroke = bloomStroke;
            return this;
        }

        public Builder setMaskBlur(int maskBlur) {
            mMaskBlur = maskBlur;
            return this;
        }

        public MaterialToken build() {
            return new MaterialToken(this);
        }
    }
}
