/*
 * Plain mutable style record for one text run, with color, size, margin and affixes.
 */
package com.miui.gallery.ui;

public class StringTextureText {
    public int color;
    public int leftMargin;
    public String text;
    public String textPostfix;
    public String textSeparator;
    public float textSize;
}
