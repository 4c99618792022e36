package miuix.core.util;

import android.graphics.Point;

/**
 * Stand-in for the vendor UI SDK's window info: the window's mode and its size in dp.
 */
public class WindowBaseInfo {
    /** 0: the window fills the screen; 1: it shares the screen in multi-window. */
    public int windowMode;
    /** The window's width (x) and height (y) in dp. */
    public final Point windowSizeDp = new Point();
}
