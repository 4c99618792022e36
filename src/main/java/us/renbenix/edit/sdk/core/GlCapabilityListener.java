/*
 * Runs when the GL context is created and checks the GPU's renderer, version and vendor strings.
 * For one renderer and driver version it stores precision 1 in EditPrefs and on the API. It then
 * passes the vendor's high-performance verdict to the listener.
 */
package us.renbenix.edit.sdk.core;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.androidsdk.PGGLListener;

class GlCapabilityListener implements PGGLListener {

    final PGEditCoreAPI api;
    final EditPerformanceListener listener;

    GlCapabilityListener(PGEditCoreAPI api,
            EditPerformanceListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void glCreated(GL10 gl10) {
        String renderer = gl10.glGetString(GL10.GL_RENDERER);
        if ("Adreno (TM) 320".equals(renderer)) {
            String version = gl10.glGetString(GL10.GL_VERSION);
            String[] vs = version.split("@");
            if (vs.length > 1) {
                if ("4.1 AU".equals(vs[1])) {
                    EditPrefs.getInstance().setPrecision(1);
                    api.mPrecision = 1;
                }
            }
        }

        String vendor = gl10.glGetString(GL10.GL_VENDOR);
        int ret = api.needEnableHighPerformance(vendor, renderer);

        // 通知
        if (listener != null) {
            listener.onResult(ret);
        }
    }

    @Override
    public void glDestroyed() {

    }
}
