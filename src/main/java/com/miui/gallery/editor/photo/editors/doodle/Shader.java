/*
 * Builds mosaic textures from a bitmap. Each constant turns the source into a picture made of
 * radius-sized cells and carries an icon for the shader menu. NORMAL pixelates by shrinking and
 * re-enlarging, while TRIANGLE and REVERSE_TRIANGLE sample two colours per cell and split each
 * cell along a diagonal. A source smaller than radius in width or height comes back unchanged, and
 * inflate builds the icon view for a constant.
 */
package com.miui.gallery.editor.photo.editors.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.util.Log;

public enum Shader {
    NORMAL(R.drawable.mosaic_normal) {
        @Override
        public Bitmap create(Bitmap source, int radius) {
            // Downscales by radius and scales back up without filtering, so each small pixel
            // becomes a block about radius wide. For example, 1000x800 with radius 24 goes to
            // 41x33 and back to 1000x800.
            if (source.getWidth() >= radius && source.getHeight() >= radius) {
                Bitmap smallBitmap = Bitmap.createScaledBitmap(source, source.getWidth() / radius,
                        source.getHeight() / radius, false);
                source = Bitmap.createScaledBitmap(smallBitmap, source.getWidth(), source.getHeight(), false);
            }
            return source;
        }
    },

    TRIANGLE(R.drawable.mosaic_triangle) {
        @Override
        public Bitmap create(Bitmap source, int radius) {
            if (source.getWidth() < radius || source.getHeight() < radius) {
                return source;
            }

            long start = System.currentTimeMillis();
            // One slot per cell, plus one for a partial cell at the right or bottom edge; for
            // example, 100 wide with radius 24 has cells starting at 0, 24, 48, 72 and 96, which
            // is five slots.
            int[][] topCache = new int[(source.getHeight() / radius) + 1][source.getWidth() / radius + 1];
            int[][] bottomCache = new int[(source.getHeight() / radius) + 1][source.getWidth() / radius + 1];
            // Times are measured from start, so each log shows the running total.
            Log.d(TAG, "allocate cache costs %dms", System.currentTimeMillis() - start);
            // Each cell stores a top sample a quarter of radius into the cell and a bottom sample
            // three quarters in. An offset past the edge uses the midpoint between the cell start
            // and the edge, so a cell at x=96 in a 100-wide bitmap with radius 24 samples x=98 for
            // both.
            for (int y = 0, yIndex = 0; y < source.getHeight(); y += radius, ++yIndex) {
                for (int x = 0, xIndex = 0; x < source.getWidth(); x += radius, ++xIndex) {
                    int topX = x + radius / 4 >= source.getWidth() ? (source.getWidth() + x) / 2 : x + radius / 4;
                    int topY = y + radius / 4 >= source.getHeight() ? (source.getHeight() + y) / 2 : y + radius / 4;
                    topCache[yIndex][xIndex] = source.getPixel(topX, topY);

                    int bottomX = x + radius * 3 / 4 >= source.getWidth() ? (source.getWidth() + x) / 2 : x + radius * 3 / 4;
                    int bottomY = y + radius * 3 / 4 >= source.getHeight() ? (source.getHeight() + y) / 2 : y + radius * 3 / 4;
                    bottomCache[yIndex][xIndex] = source.getPixel(bottomX, bottomY);
                }
            }

            Log.d(TAG, "init cache costs %dms", System.currentTimeMillis() - start);

            // cacheIndex holds the cell row and column, and outIndex the row and column inside the
            // cell. top counts rows inside the cell in step with outIndex[0], and every counter
            // wraps at radius.
            int[] cacheIndex = {0, 0};
            int[] outIndex = {0, 0};
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            for (int i = 0, top = 0; i < pixels.length; top = ((++top) == radius) ? 0 : top) {
                for (int j = 0; j < source.getWidth(); ++j, ++i) {
                    // Pixels above the anti-diagonal take the top sample: with radius 24, column 0
                    // uses it on all 24 rows and column 23 only on row 0.
                    if (top < radius - outIndex[1]) {
                        pixels[i] = topCache[cacheIndex[0]][cacheIndex[1]];
                    } else {
                        pixels[i] = bottomCache[cacheIndex[0]][cacheIndex[1]];
                    }
                    // Passing the last column of a cell steps to the next cell column.
                    outIndex[1] = ((++outIndex[1]) == radius) ? 0 : outIndex[1];
                    cacheIndex[1] = (outIndex[1] == 0) ? cacheIndex[1] + 1 : cacheIndex[1];
                }
                // Each new row starts back at the first cell column, and after radius rows the
                // cell row advances.
                outIndex[1] = 0;
                cacheIndex[1] = 0;
                outIndex[0] = (++outIndex[0] == radius) ? 0 : outIndex[0];
                cacheIndex[0] = (outIndex[0] == 0) ? cacheIndex[0] + 1 : cacheIndex[0];
            }

            Log.d(TAG, "generate pixels costs %dms", System.currentTimeMillis() - start);
            // Returns a new ARGB_8888 bitmap of the source's size.
            source = Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Log.d(TAG, "finish costs %dms", System.currentTimeMillis() - start);
            return source;
        }
    },
    /**
     * Same sampling and traversal as TRIANGLE; only the diagonal split differs.
     */
    REVERSE_TRIANGLE(R.drawable.mosaic_triangle_reverse) {
        @Override
        public Bitmap create(Bitmap source, int radius) {
            if (source.getWidth() < radius || source.getHeight() < radius) {
                return source;
            }

            long start = System.currentTimeMillis();
            int[][] topCache = new int[(source.getHeight() / radius) + 1][source.getWidth() / radius + 1];
            int[][] bottomCache = new int[(source.getHeight() / radius) + 1][source.getWidth() / radius + 1];
            Log.d(TAG, "allocate cache costs %dms", System.currentTimeMillis() - start);
            for (int y = 0, yIndex = 0; y < source.getHeight(); y += radius, ++yIndex) {
                for (int x = 0, xIndex = 0; x < source.getWidth(); x += radius, ++xIndex) {
                    int topX = x + radius / 4 >= source.getWidth() ? (source.getWidth() + x) / 2 : x + radius / 4;
                    int topY = y + radius / 4 >= source.getHeight() ? (source.getHeight() + y) / 2 : y + radius / 4;
                    topCache[yIndex][xIndex] = source.getPixel(topX, topY);

                    int bottomX = x + radius * 3 / 4 >= source.getWidth() ? (source.getWidth() + x) / 2 : x + radius * 3 / 4;
                    int bottomY = y + radius * 3 / 4 >= source.getHeight() ? (source.getHeight() + y) / 2 : y + radius * 3 / 4;
                    bottomCache[yIndex][xIndex] = source.getPixel(bottomX, bottomY);
                }
            }

            Log.d(TAG, "init cache costs %dms", System.currentTimeMillis() - start);

            int[] cacheIndex = {0, 0};
            int[] outIndex = {0, 0};
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            for (int i = 0, top = 0; i < pixels.length; top = ((++top) == radius) ? 0 : top) {
                for (int j = 0; j < source.getWidth(); ++j, ++i) {
                    // The top sample applies only where the row is less than the column, the
                    // upper-right triangle: with radius 24, column 0 never uses it and column 23
                    // uses it on rows 0 to 22.
                    if (top < outIndex[1]) {
                        pixels[i] = topCache[cacheIndex[0]][cacheIndex[1]];
                    } else {
                        pixels[i] = bottomCache[cacheIndex[0]][cacheIndex[1]];
                    }
                    outIndex[1] = ((++outIndex[1]) == radius) ? 0 : outIndex[1];
                    cacheIndex[1] = (outIndex[1] == 0) ? cacheIndex[1] + 1 : cacheIndex[1];
                }
                outIndex[1] = 0;
                cacheIndex[1] = 0;
                outIndex[0] = (++outIndex[0] == radius) ? 0 : outIndex[0];
                cacheIndex[0] = (outIndex[0] == 0) ? cacheIndex[0] + 1 : cacheIndex[0];
            }

            Log.d(TAG, "generate pixels costs %dms", System.currentTimeMillis() - start);
            source = Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Log.d(TAG, "finish costs %dms", System.currentTimeMillis() - start);
            return source;
        }
    };

    private static final String TAG = "Shader";

    /**
     * radius must be positive, because it divides the bitmap sizes.
     */
    public abstract Bitmap create(Bitmap bitmap, int radius);

    /**
     * Drawable shown for this shader in the mosaic menu.
     */
    private int mIconId;

    Shader(int iconId) {
        mIconId = iconId;
    }

    /**
     * Shows the icon centred and unscaled; ShaderItem wraps it in a frame.
     */
    public static View inflate(Context context, Shader shader) {
        ImageView imageView = new ImageView(context);
        Drawable drawable = context.getResources().getDrawable(shader.mIconId);
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }
}
