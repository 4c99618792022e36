package us.renbenix.edit.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.PGShaderHolder;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.resource.PGEditCoreRm;
import us.renbenix.edit.sdk.core.utils.BitmapUtils;
import us.renbenix.edit.sdk.core.utils.Exif;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * Wraps one PGImageSDK instance for mosaic editing. setMosaicImage must run before setMosaicPaint,
 * because the paint setup reads mPath. No method may be called after onDestroy, which nulls the
 * SDK.
 */
public class PGMosaicAPI {
    /**
     * Static, so the key read from the manifest is shared by every instance. It is only cached
     * once a non-null value has been found.
     */
    private static String mKey;
    private Context mContext;
    private PGImageSDK mPGImageSDK;

    /**
     * This is the image the SDK is actually working on. For oversized inputs it is the rotated
     * copy, not the original path.
     */
    private String mPath;


    /**
     * The effect key is verified before the SDK is created. A key that fails verification reaches
     * PGImageSDK as an empty string.
     */
    public PGMosaicAPI(Context context) {
        mContext = context;
        String effectKey = getEffectKey(context);
        byte[] shaderBytes = PGShaderHolder.getShaderFile(context);
        mPGImageSDK = new PGImageSDK(context, effectKey, shaderBytes);
    }

    /**
     * Returns a long-side length that makes the short side about 30 pixels. For example, 4000x3000
     * gives ratio 3000/30 = 100 and result 4000/100 = 40.
     */
    private int calculateMosaicNormalTextureMaxLength(String texturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(texturePath, options);
        float mosaicBoxLengh = 30;
        int width = options.outWidth;
        int height = options.outHeight;
        int longSide = width > height ? width : height;
        int shortSide = width < height ? width : height;
        float ratio = ((float) shortSide) / mosaicBoxLengh;
        int result = Math.round((float) longSide / ratio);
        return result;
    }

    /**
     * Verification runs on every call. Only the raw manifest value is cached.
     */
    public static String getEffectKey(Context context) {
        if (mKey == null) {
            mKey = getKey(context);
        }
        EffectKeyValidator validator = new EffectKeyValidator();
        return validator.getEffectKeyOrEmpty(mKey, context);
    }

    /**
     * Returns null when the package can't be found or has no meta-data, because the
     * NullPointerException from a missing bundle is caught.
     */
    private static String getKey(Context context) {
        String key = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            key = metaData.getString("EDIT_SDK_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return key;
    }


    public static List loadEffects(String packageNum) {
        PGEditCoreRm editCoreRms = PGEditCoreRm.getInstance();

    	List result = editCoreRms.getEffects(packageNum);
        return result;
    }

    /**
     * 加载马赛克效果包
     * @return 马赛克效果包的集合
     */
    public static List loadMosaicsPkg() {
        PGEditCoreRm editCoreRms = PGEditCoreRm.getInstance();
        List eftList = editCoreRms.getEffectPkgs(PGEftPkg.PG_EFT_TYPE.Mosaic);
        return eftList;
    }


    /**
     * 加载马赛克画笔尺寸
     * @return 包含尺寸信息的浮点数组 最小 正常 最大
     */
    public static float[] loadMosaicPaintSizes() {
        // The values are fractions for minimum, normal and maximum, that is 1.2%, 2.6% and 4.0%.
        return new float[]{0.012f, 0.026f, 0.040f};
    }

    /**
     * set mosaic imagepath
     *
     * @param editImagePath 原图
     * @param resultPath 超出像素限制时，校正方向后的图片保存路径
     * @return 图片是否load成功
     */
    public boolean setMosaicImage(String editImagePath, String resultPath) {
        // Stays 0 when the EXIF data can't be read, so the image is then saved without rotation.
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(editImagePath);
            orientation = Exif.getOrientation(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {

        }
        // Reads only the dimensions. No pixels are decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editImagePath,options);
        EffectKeyValidator validator = new EffectKeyValidator();
        // The limit is in units of 10,000 pixels. It is 0 when the license doesn't verify, so
        // every non-empty image then takes the save path.
        int pixel = validator.getPixelLimit(mKey, mContext);
        int pathPixel = options.outHeight * options.outWidth;
        SdkLog.i("pathPixel:"+pathPixel+",pixel:"+pixel);
        // For example, a limit of 800 allows up to 8,000,000 pixels, such as 4000x2000. Images
        // within the limit are used as they are, with no rotation.
        if (pathPixel <= pixel * 10000) {
            mPath = editImagePath;
            return mPGImageSDK.setMosicImage(mPath);
        } else {
            // This blocks until the rotated JPEG has been written to resultPath, so the file
            // exists before it is loaded on the next lines.
            mPGImageSDK.renderActionWithWait(new SaveMosaicAction(this, editImagePath, orientation, resultPath));
            mPath = resultPath;
            return mPGImageSDK.setMosicImage(resultPath);
        }
    }

    /**
     * The context is dropped and the SDK destroyed. Every delegating method below dereferences
     * mPGImageSDK without a null check.
     */
    public void onDestroy() {
        mContext = null;
        if (mPGImageSDK != null) {
            mPGImageSDK.destroySDK();
        }
        mPGImageSDK = null;

    }

    /**
     * set mosaic paint color and texture
     *
     *
     * @param id      the id which stands for the mosaic paint
     * @param resultPath the path the normal mosaic texture is written to
     * @return        the operation result
     */
    public boolean setMosaicPaint(String id, String resultPath) {
        boolean result = false;
        PGEft eft = PGEditCoreRm.getInstance().getEft(id);
        // The first ';'-separated token of gpu_cmd must be an exact MosaicType name, otherwise
        // valueOf throws IllegalArgumentException.
        PGImageSDK.MosaicType type = PGImageSDK.MosaicType.valueOf(eft.gpu_cmd.split(";")[0]);
        if (type == PGImageSDK.MosaicType.MOSAIC_NORMAL) {

            // The normal mosaic texture is a tiny copy of the current image whose short side is
            // about 30 pixels.
            int ratio = calculateMosaicNormalTextureMaxLength(mPath);
            Bitmap scaledBitmap = BitmapUtils.scalePicture(mPath, ratio, true);
            try {
                File textureFile = new File(resultPath);
                // An existing file at resultPath is overwritten. The JPEG is written at quality
                // 100.
                textureFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(textureFile);
                try {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            List<String> resultPaths = new ArrayList<String>(1);
            resultPaths.add(resultPath);
            result = mPGImageSDK.setMosaicType(PGImageSDK.MosaicType.MOSAIC_NORMAL, resultPaths, null);
        } else if (type == PGImageSDK.MosaicType.MOSAIC_ERASER) {
            /*
             原图存入路径列表中
             */
            List<String> resultPaths = new ArrayList<String>();
            // The eraser is given the current image, whether original or rotated, so erasing
            // restores its pixels.
            resultPaths.add(mPath);
            result = mPGImageSDK.setMosaicType(PGImageSDK.MosaicType.MOSAIC_ERASER, resultPaths, null);

        } else {
            // The list stays empty when the effect has no texture package or no items. Each path
            // is the package directory joined with the texture name.
            List<String> resultPkg = new ArrayList<String>();
            if (eft.texture_pkg != null && eft.texture_pkg.items != null && eft.texture_pkg.items.size() > 0) {
                List<PGTexture> items = eft.texture_pkg.items;
                for (PGTexture texture : items) {
                    String path = texture.eft_texture_pkg_dir + File.separator + texture.name;
                    resultPkg.add(path);
                }
            }
            // Only this branch passes the AssetManager, so texture paths may be resolved from
            // assets.
            result = mPGImageSDK.setMosaicType(type, resultPkg, mContext.getAssets());
        }
        return result;
    }


    /**
     * operation step indicator
     *
     * @return the current step of the mosaic (steps)
     */
    public int getCurrentStepNum() {
        return mPGImageSDK.getCurrentStepNum();
    }

    /**
     * return the step backward and discard the mosaic points of the step
     *
     * @return operation result
     */
    public boolean backwardMosaicStep() {
        return mPGImageSDK.backwardMosaicStep();
    }

    /**
     * return the step forward and draw the discard mosaic points of the step
     *
     * @return operation result
     */
    public boolean forwardMosaicStep() {
        return mPGImageSDK.forwardMosaicStep();
    }

    /**
     * set mosaic type same as type store
     *
     * @param type the type stand for the paint type
     */
    public void setMosaicType(PGImageSDK.MosaicType type, List<String> path) {
        mPGImageSDK.setMosaicType(type, path, mContext.getAssets());
    }

    /**
     * get the origin image width
     *
     * @return imageWidth
     */
    public int getMosaicImageWidth() {
        return mPGImageSDK.getMosaicImageWidth();
    }

    /**
     * get origin image height
     * @return height
     */
    public int getMosaicImageHeight() {
        return mPGImageSDK.getMosaicImageHeight();
    }

    /**
     * set mosaic images corresponding to the points(update zone)
     *
     * @param points the points to draw the mosaic at
     */
    public void drawMosaicAtPoints(List points) {
        mPGImageSDK.drawMosaicAtPoints(points);
    }

    /**
     * return the mosaic operation step
     *
     * @return success or failed
     */
    public boolean saveMosaicImageToStepList() {
        return mPGImageSDK.saveMosaicImageToStepList();
    }

    /**
     * set max Mosaic step num
     *
     * @param stepNum the max step num
     * @return          success or failed
     */
    public boolean setMaxMosaicStep(int stepNum) {
        return mPGImageSDK.setMaxMosaicStep(stepNum);
    }

    /**
     * set brush thickness
     *
     * @param thickness the brush thickness
     */
    public void setBrushThickness(int thickness) {
        SdkLog.i("BrushThickness:"+thickness);
        mPGImageSDK.setBrushThickness(thickness);
    }

    /**
     * set brush size taken android panel into consideration
     *
     * @param panelWidth  the panel width
     * @param panelHeight the panel height
     * @param minLength   the length the brush size is scaled to, relative to the panel width
     * @param precentage  the percentage of the panel diagonal
     * @param id the id of the mosaic effect
     * @return the result of the operation
     */
    public boolean setMosaicPaintSize(int panelWidth, int panelHeight, int minLength, float precentage, String id) {
        // For example, a 1080x1920 panel gives sqrt(1080² + 1920²) ≈ 2202.9.
        double panelHypotenuse = Math.sqrt(Math.pow(panelWidth, 2) + Math.pow(panelHeight, 2));
        PGEft eft = PGEditCoreRm.getInstance().getEft(id);
        int minLengthByPanel = (int) Math.round(panelHypotenuse * precentage);
        // gpu_cmd needs at least two ';'-separated tokens. The second must parse as a float scale.
        float value = Float.valueOf(eft.gpu_cmd.split(";")[1]);
        // The computation stays in float. For example, 57 * 720 / 1080 * 1.5 = 57. panelWidth must
        // be non-zero.
        int brushSize = Math.round((float) minLengthByPanel * minLength / panelWidth * value);
        SdkLog.i("BrushThickness:"+brushSize);
        return mPGImageSDK.setBrushThickness(brushSize);
    }

    /**
     * save the mosaic result to a file
     *
     * @param path  the path to save  *.jpg
     * @param scale the scale passed to the SDK
     * @return operation result
     */
    public boolean saveMosaicResult(String path, int scale) {
        return mPGImageSDK.saveMosaicResult(path, scale);
    }

    /**
     * get the mosaic result
     *
     * @return byte[]
     */
    public byte[] getMosaicResult() {
        return mPGImageSDK.getMosaicResult();
    }

    /** set offset in preview(Offset by scrren) when we select the area
     *
     * @param startX start corrdinate of X axies
     * @param startY start coordinate of Y axies
     * @param width the width of the selected area
     * @param height the heigth of the selected area
     * @param previewBitmap the area's 2d image
     * @return operation result
     */
    public boolean getDetailsRect(int startX, int startY, int width, int height, Bitmap previewBitmap) {
        return mPGImageSDK.getDetailsRect(startX, startY, width, height, previewBitmap);
    }

    /**
     * clear mosaic steps
     */
    public void cleanMosaicImage() {
        mPGImageSDK.cleanMosaicImage();
    }

    /**
     * update the preview bitmap with the current mosaic image
     *
     * @param previewBitmap the Image set to the panel
     */
    public void getPreviewImageWithSize(Bitmap previewBitmap) {
        mPGImageSDK.updatePreviewImageWithSize(previewBitmap);
    }

}
