/*
 * Compiles a vertex and a fragment shader from source strings and links them into one GLES 2
 * program, asserting through GLUtils after every GL step. The constructor issues GL calls, so it
 * must run with a current ES 2 context, as in GLRootView.onSurfaceCreated, which passes shader
 * text read from raw resources. Uniform and attribute locations are looked up by name and cached
 * per instance. use binds the program for later draws.
 */
package com.miui.gallery.ui;

import android.opengl.GLES20;

import com.miui.gallery.common.Log;

import java.util.HashMap;
import java.util.Map;

public class GLShader {
    private final Map<String, Integer> mUniforms = new HashMap<String, Integer>();
    private final Map<String, Integer> mAttributes = new HashMap<String, Integer>();
    private int mTextureMatrixUniformLocation = -1;
    private int mModelViewUniformLocation = -1;
    private boolean mDestroyed = false;
    private final int mVertexShader;
    private final int mFragmentShader;
    private final int mProgram;

    public GLShader(String vertexPath, String fragmentPath) {
        mVertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLUtils.assertNoError();
        mFragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLUtils.assertNoError();

        GLES20.glShaderSource(mVertexShader, vertexPath);
        GLUtils.assertNoError();
        GLES20.glShaderSource(mFragmentShader, fragmentPath);
        GLUtils.assertNoError();

        GLES20.glCompileShader(mVertexShader);
        GLUtils.assertShaderCompileNoError(mVertexShader);
        GLES20.glCompileShader(mFragmentShader);
        GLUtils.assertShaderCompileNoError(mFragmentShader);

        mProgram = GLES20.glCreateProgram();
        GLUtils.assertNoError();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLUtils.assertNoError();
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLUtils.assertNoError();
        GLES20.glLinkProgram(mProgram);
        GLUtils.assertProgramLinkNoError(mProgram);

        // The two fixed uniforms are looked up once; OpenGL returns -1 for a name that is not an
        // active uniform of the program.
        mTextureMatrixUniformLocation = getUniformLocation("mg_TextureMatrix");
        mModelViewUniformLocation = getUniformLocation("mg_ModelView");
    }

    int getTextureMatrixUniformLocation() {
        return mTextureMatrixUniformLocation;
    }

    int getModelViewUniformLocation() {
        return mModelViewUniformLocation;
    }

    public void use() {
        GLES20.glUseProgram(mProgram);
    }

    /**
     * Caches the location on first request, including a -1 result, so each name is queried and
     * logged only once.
     */
    public int getUniform(String name) {
        if (!mUniforms.containsKey(name)) {
            int location = getUniformLocation(name);
            mUniforms.put(name, location);
            Log.d("GLShader", name + ":uniform:" + location);
        }
        return mUniforms.get(name);
    }

    private int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    /**
     * Attribute locations are cached the same way as uniforms, including -1 for names the program
     * lacks.
     */
    public int getAttribute(String name) {
        if (!mAttributes.containsKey(name)) {
            int location = GLES20.glGetAttribLocation(mProgram, name);
            mAttributes.put(name, location);
            Log.d("GLShader", name + ":attribute:" + location);
        }
        return mAttributes.get(name);
    }
}
