/*
 * Checks OpenGL ES 2.0 state and throws AssertionError on failure: a pending GL error, a shader
 * whose compile status is not GL_TRUE, or a program whose link status is not GL_TRUE, with the
 * info log in the message when it is non-empty.
 */
package com.miui.gallery.ui;

import android.opengl.GLES20;

public class GLUtils {
    /**
     * One-element output buffer used by both the compile and the link status query; each check
     * writes its status into this same static slot.
     */
    private final static int[] mIntAry = new int[1];

    public static void assertNoError() {
        int err;
        // glGetError also clears the flag it returns, so one call reports only one pending error.
        if ((err = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new AssertionError("OpenGL error " + err);
        }
    }

    public static void assertShaderCompileNoError(int shader) {
        // The handle is checked first, so an id that is not a shader fails with its own message
        // before any status query.
        if (!GLES20.glIsShader(shader)) {
            throw new AssertionError(shader + " is 'NOT' OpenGL shader");
        }

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, mIntAry, 0);
        if (mIntAry[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            // The error code is read after the log is fetched and is put in the message; a null or
            // empty log picks the "but no log" wording.
            int err = GLES20.glGetError();
            if (log != null && log.length() > 0) {
                throw new AssertionError(String.format("compile shader %d(err=%d): %s", shader, err, log));
            } else {
                throw new AssertionError(String.format("compile shader %d(err=%d), but no log", shader, err));
            }
        }
    }

    public static void assertProgramLinkNoError(int prog) {
        if (!GLES20.glIsProgram(prog)) {
            throw new AssertionError(prog + " is 'NOT' OpenGL shader program");
        }

        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, mIntAry, 0);
        if (mIntAry[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(prog);
            int err = GLES20.glGetError();
            if (log != null && log.length() > 0) {
                throw new AssertionError(String.format("link program %d(err=%d): %s", prog, err, log));
            } else {
                throw new AssertionError(String.format("link program %d(err=%d), but no log", prog, err));
            }
        }
    }
}
