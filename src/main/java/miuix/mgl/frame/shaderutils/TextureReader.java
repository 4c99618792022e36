/*
 * Builds OpenGL ES 2D textures from bitmaps or app resources through GLESAdapter. Every overload
 * funnels into loadTexture(Bitmap, ...), which generates a texture name, sets wrap and filter
 * parameters, uploads level 0, builds mipmaps and unbinds. It returns the texture name, or 0 on
 * failure.
 */
package miuix.mgl.frame.shaderutils;

import static android.opengl.GLES30.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES30.GL_LINEAR;
import static android.opengl.GLES30.GL_LINEAR_MIPMAP_LINEAR;
import static android.opengl.GLES30.GL_TEXTURE_2D;
import static android.opengl.GLES30.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES30.GL_TEXTURE_MIN_FILTER;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import miuix.mgl.frame.MglApplication;
import miuix.mgl.frame.common.LogUtils;

/**
 * Texture reader tools used to load texture from resource or bitmap,also you can set
 * mag and min filter according to OpenGL api reference.
 */
public class TextureReader {
    public static int loadTexture(int resourceId) {
        return loadTexture(getBitmap(resourceId));
    }

    public static int loadTexture(int resourceId, int wrapS, int wrapT, int minFilter, int magFilter) {
        return loadTexture(getBitmap(resourceId), wrapS, wrapT, minFilter, magFilter);
    }

    public static int loadTexture(Bitmap bitmap) {
        // The defaults clamp at the edges, use trilinear minification over the mipmaps generated
        // below, and use linear magnification.
        return loadTexture(bitmap, GL_CLAMP_TO_EDGE, GL_CLAMP_TO_EDGE, GL_LINEAR_MIPMAP_LINEAR,
                GL_LINEAR);
    }

    public static int loadTexture(Bitmap bitmap, int wrapS, int wrapT, int minFilter, int magFilter) {
        // A null bitmap, such as a failed resource decode, returns 0, the name GL reserves for no
        // texture.
        if (bitmap == null) {
            LogUtils.w("TextureReader_", "bit map == null.");
            return 0;
        }
        final int[] textureHandle = new int[1];
        GLESAdapter.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0) {
            LogUtils.w("TextureReader_", "Could not generate a new OpenGL texture object.");
            return 0;
        }
        GLESAdapter.glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
        GLESAdapter.glTexParameteri(GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, wrapS);
        GLESAdapter.glTexParameteri(GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, wrapT);
        GLESAdapter.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
        GLESAdapter.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
        GLESAdapter.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        // Mipmaps are always generated, so a mipmap minification filter has complete levels.
        GLESAdapter.glGenerateMipmap(GL_TEXTURE_2D);
        bitmap.recycle();
        // Unbinding keeps later texture calls from altering this texture.
        GLESAdapter.glBindTexture(GL_TEXTURE_2D, 0);
        return textureHandle[0];
    }

    public static Bitmap getBitmap(int resourceId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Disables density scaling so the texture keeps the resource's own pixel size.
        opts.inScaled = false;
        return BitmapFactory.decodeResource(MglApplication.getInstance().getResources(), resourceId, opts);
    }
}
