// Stand-in for PGColorBuffer of the native image SDK (us.renbenix.androidsdk): the made image read
// back from the renderer as packed ARGB pixels with its size.
package us.renbenix.androidsdk;

public class PGColorBuffer {
    private final int[] colorBuffer;
    private final int imageWidth;
    private final int imageHeight;

    public PGColorBuffer(int[] colorBuffer, int imageWidth, int imageHeight) {
        this.colorBuffer = colorBuffer;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int[] getColorBuffer() {
        return colorBuffer;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
