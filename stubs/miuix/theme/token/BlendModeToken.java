package miuix.theme.token;

/**
 * Stand-in for the vendor UI SDK's blend modes of a colour blend token ({@link ColorBlendToken}), each with its
 * value in the order of {@link android.graphics.BlendMode}.
 */
public enum BlendModeToken {
    SRC_OVER(3),
    OVERLAY(15);

    public final int value;

    BlendModeToken(int value) {
        this.value = value;
    }
}
