package miuix.theme.token;

/**
 * Stand-in for the vendor UI SDK's colour blend token: the colours that a material lays over its blurred
 * background, each with its blend mode.
 */
public class ColorBlendToken {
    public static final ColorBlendToken Pured_Regular_Light = new Builder().setConfig(new int[]{0x99F7F7F7}, new int[]{3}).build();
    public static final ColorBlendToken Pured_Regular_Dark = new Builder().setConfig(new int[]{0x99242424}, new int[]{3}).build();
    public static final ColorBlendToken Pured_Extra_Thick_Dark = new Builder().setConfig(new int[]{0xE6242424}, new int[]{3}).build();

    public final int[] colors;
    public final int[] modes;

    private ColorBlendToken(int[] colors, int[] modes) {
        this.colors = colors;
        this.modes = modes;
    }

    public static class Builder {
        private int[] mColors = new int[0];
        private int[] mModes = new int[0];

        public Builder setConfig(int[] colors, int[] modes) {
            mColors = colors;
            mModes = modes;
            return this;
        }

        public ColorBlendToken build() {
            return new ColorBlendToken(mColors, mModes);
        }
    }
}
