package miuix.theme.token;

/**
 * Stand-in for the vendor UI SDK's bloom stroke token: the colour and width (px) of a material's edge.
 */
public class BloomStrokeToken {
    public static final BloomStrokeToken Glass_Stroke_Small_Light = new BloomStrokeToken(0x33FFFFFF, 1);
    public static final BloomStrokeToken Glass_Stroke_Small_Dark = new BloomStrokeToken(0x1AFFFFFF, 1);

    public final int color;
    public final int width;

    public BloomStrokeToken(int color, int width) {
        this.color = color;
        this.width = width;
    }
}
