package com.miui.gallery.editor.photo.editors.text.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * A text style of the text editor: its type (0 is the empty style) and its typeface (null for
 * the default one). The styles are the machine's own font families.
 */
public class TextStyle {
    public interface LoadListener {
        void onLoadSuccess(List<TextStyle> textStyles);
    }

    private final int mType;
    private final Typeface mTypeFace;

    private TextStyle(int type, Typeface typeFace) {
        mType = type;
        mTypeFace = typeFace;
    }

    public int getType() {
        return mType;
    }

    public Typeface getTypeFace() {
        return mTypeFace;
    }

    public static void loadAllTextStyle(Context context, LoadListener listener) {
        List<TextStyle> styles = new ArrayList<>();
        styles.add(new TextStyle(0, null));
        styles.add(new TextStyle(1, null));
        styles.add(new TextStyle(2, Typeface.SERIF));
        styles.add(new TextStyle(3, Typeface.MONOSPACE));
        styles.add(new TextStyle(4, Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)));
        if (listener != null) {
            listener.onLoadSuccess(styles);
        }
    }
}
