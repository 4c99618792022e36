/*
 * GL view that draws one string texture inside a labelled box.
 */
package com.miui.gallery.ui;

public class StringView extends GLView {
    private LabelSpec mSpec;
    private StringTexture mTextTexture;

    public static class LabelSpec {
        public int boxHeight;
        public int countFontSize;
        public int leftMargin;
        public int titleFontSize;
    }

    public void render(GLCanvas canvas) {
        super.render(canvas);
        // Draws at the left edge, vertically centred: with boxHeight 40 and a texture height of
        // 20, y = (40 - 20) / 2 = 10.
        this.mTextTexture.draw(canvas, 0.0f, (float) ((this.mSpec.boxHeight - this.mTextTexture.getHeight()) / 2));
    }
}
