/*
 * PGMosaicAPI.setMosaicImage runs this task and waits for it when an image is over the licensed
 * pixel limit. The task loads the image into slot 0 with the Normal effect, applies the rotation,
 * renders, and writes the result as a JPEG at quality 95 to the output path.
 */
package us.renbenix.edit.sdk.core;

import us.renbenix.androidsdk.PGRendererMethod;

/**
 * 按方向校正图片并保存为JPEG
 */
class SaveMosaicAction extends PGRendererMethod {
    final PGMosaicAPI api;
    final String imagePath;
    final int rotation;
    final String outputPath;

    SaveMosaicAction(PGMosaicAPI api, String imagePath, int rotation, String outputPath) {
        this.api = api;
        this.imagePath = imagePath;
        this.rotation = rotation;
        this.outputPath = outputPath;
    }

    @Override
    public void rendererAction() {
        setImageFromPath(0, imagePath);
        setEffect("Effect=Normal");
        // 预先进行旋转变换
        boolean cameraFacing = rotation != 180 && rotation != 0;

        // The boolean passed in is true for any rotation other than 0 or 180. For example, 90
        // gives true and 180 gives false.
        adjustImage(0,
                cameraFacing,
                rotation,
                null,
                false,
                false,
                0,
                true);

        make();
        // The file must exist when this method returns, because the caller sets this path as the
        // mosaic image right after the wait.
        getMakedImage2JpegFile(outputPath, 95);
    }
}
