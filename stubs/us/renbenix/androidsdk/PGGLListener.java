// Stand-in for PGGLListener of the native image SDK (us.renbenix.androidsdk): told when the SDK's GL
// view has made or lost its GL context.
package us.renbenix.androidsdk;

import javax.microedition.khronos.opengles.GL10;

public interface PGGLListener {
    void glCreated(GL10 gl10);

    void glDestroyed();
}
