/*
 * Fixed pair of display aspect ratios, each returning its stored float ratio from getRatio.
 */
package com.miui.gallery.video.editor;

public enum DisplayAspectRatio {
    A16V9(1.77777777778f),
    A9V16(9f/16f);

    private float ratio;

    private DisplayAspectRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
