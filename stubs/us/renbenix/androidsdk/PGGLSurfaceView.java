// Stand-in for PGGLSurfaceView of the native image SDK (us.renbenix.androidsdk): the SDK's GL view, on
// the framework's GLSurfaceView. It tells its PGGLListener when the GL context is made or lost and runs
// each PGRendererMethod on its GL thread; the drawing itself is native and not to be had here.
package us.renbenix.androidsdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PGGLSurfaceView extends GLSurfaceView {
    private String mKey;
    private PGGLListener mListener;

    public PGGLSurfaceView(Context context) {
        this(context, null);
    }

    public PGGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                if (mListener != null) {
                    mListener.glCreated(gl);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setListener(PGGLListener listener) {
        mListener = listener;
    }

    /** Runs the action on the GL thread. */
    public void renderAction(PGRendererMethod method) {
        queueEvent(method::rendererAction);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mListener != null) {
            mListener.glDestroyed();
        }
    }
}
