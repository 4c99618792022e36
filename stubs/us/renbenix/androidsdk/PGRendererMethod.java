// Stand-in for PGRendererMethod of the native image SDK (us.renbenix.androidsdk, whose GL renderer is
// loaded with System.loadLibrary and is not to be had here). A subclass's rendererAction() runs on the
// SDK's render thread and drives the engine through these calls; the engine itself is native, so each
// call answers as a renderer that could not do the step: false, or null for a read-back.
package us.renbenix.androidsdk;

public abstract class PGRendererMethod {

    /** The work to run on the render thread (PGImageSDK.renderAction / PGGLSurfaceView.renderAction). */
    public abstract void rendererAction();

    public boolean setCleanColor() {
        return false;
    }

    public boolean setImageFromARGB(int index, int[] pixels, int width, int height) {
        return false;
    }

    public boolean setImageFromJPEG(int index, byte[] data) {
        return false;
    }

    public boolean setImageFromJPEG(int index, byte[] data, int maxLength) {
        return false;
    }

    public boolean setImageFromYUV420SP(int index, byte[] data, int width, int height) {
        return false;
    }

    public boolean setImageFromPath(int index, String path) {
        return false;
    }

    public boolean setSupportImageFromPNGPath(int index, String path) {
        return false;
    }

    public boolean setSupportImageFromPNG(int index, byte[] png) {
        return false;
    }

    public boolean setImageFromTexture(int index, int textureId, int width, int height, boolean oes) {
        return false;
    }

    public boolean adjustImage(int index, boolean swapWidthHeight, int orientation, PGRect cropRect,
                               boolean mirrorX, boolean mirrorY, int maxLength, boolean rawImage) {
        return false;
    }

    public boolean setEffect(String effect) {
        return false;
    }

    public boolean setEffectParams(String gpuCmd, String param) {
        return false;
    }

    public boolean make() {
        return false;
    }

    public boolean setResultImageToInput(int index) {
        return false;
    }

    public PGColorBuffer getMakedImage2Buffer() {
        return null;
    }

    public boolean getMakedImage2Screen(int mirror, int left, int top, int width, int height) {
        return false;
    }

    public boolean getMakedImage2JpegFile(String path, int quality) {
        return false;
    }
}
