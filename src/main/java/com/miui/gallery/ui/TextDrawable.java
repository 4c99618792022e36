/*
 * Draws a string as a row of prebuilt per-character textures, like a bitmap font. Glyphs live in a
 * character map that is filled by addTextures, usually through fromResourceArray, which pairs key
 * strings with drawable resources. onDraw walks the text and places each mapped glyph after the
 * previous one.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.google.android.collect.Maps;

import java.util.Map;

public class TextDrawable extends GLDrawable {
    private final Map<Character, BasicTexture> mCharToTexture = Maps.newHashMap();
    private String mText;

    public void setText(String text) {
        this.mText = text;
    }

    public void addTextures(Map<Character, BasicTexture> addCharToTexture) {
        if (addCharToTexture != null) {
            // Later glyphs replace earlier ones for the same character; a null map is ignored.
            this.mCharToTexture.putAll(addCharToTexture);
        }
    }

    public int getHeight() {
        return (int) getBounds().height();
    }

    public int getWidth() {
        return (int) getBounds().width();
    }

    public boolean isOpaque() {
        return true;
    }

    protected void onDraw(GLCanvas canvas, float x, float y, float width, float height) {
        if (this.mText != null) {
            float dx = x;
            float endX = x + width;
            // The loop stops at the end of the text or once the pen reaches endX, so the last
            // glyph drawn may extend past the edge.
            for (int i = 0; i < this.mText.length() && dx < endX; i++) {
                BasicTexture texture = (BasicTexture) this.mCharToTexture.get(Character.valueOf(this.mText.charAt(i)));
                // Characters with no texture are skipped and do not advance the pen.
                if (texture != null) {
                    texture.draw(canvas, dx, y);
                    dx += (float) texture.getWidth();
                }
            }
        }
    }

    protected void onDraw(GLCanvas canvas, float x, float y) {
        // A width of about Integer.MAX_VALUE means the endX check never cuts off this unbounded
        // call.
        onDraw(canvas, x, y, 2.14748365E9f, 2.14748365E9f);
    }

    public static TextDrawable fromResourceArray(Context context, int keys, int resids) {
        Resources res = context.getResources();
        String[] stringArray = res.getStringArray(keys);
        TypedArray array = res.obtainTypedArray(resids);
        // Keys and resource ids pair by index, so the lengths must match. The array is recycled
        // before throwing.
        if (stringArray.length != array.length()) {
            array.recycle();
            throw new IllegalArgumentException("entry size != entry value size");
        }
        Map<Character, BasicTexture> texMap = Maps.newHashMap();
        for (int i = 0; i < stringArray.length; i++) {
            // Only the first character of each key is used, and duplicate keys keep the last
            // entry.
            texMap.put(Character.valueOf(stringArray[i].charAt(0)), new ResourceTexture(context, array.getResourceId(i, 0)));
        }
        array.recycle();
        TextDrawable textDrawable = new TextDrawable();
        textDrawable.addTextures(texMap);
        return textDrawable;
    }
}
