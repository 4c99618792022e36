package miui.video.transcoder;

import android.graphics.Paint;

/**
 * The look of the subtitle text that a TYPE_EDIT_SUBTITLE job burns into the video. postionX is
 * the horizontal centre and postionY the bottom edge of the text box, in frame pixels.
 */
public class FontProp {
    public String fontSettings;
    public int textSize;
    public int textColor;
    public Paint.Style style;
    public float strokeWidth;
    public float letterSpacing;
    public float lineSpacing;
    public float shadowRadius;
    public float shadowDx;
    public float shadowDy;
    public int shadowColor;
    public int postionX;
    public int postionY;
}
