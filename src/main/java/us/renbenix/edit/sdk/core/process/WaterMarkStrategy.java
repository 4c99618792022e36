/*
 * Renders a watermark effect. processEft takes the mark description from the effect's cpu_cmd and
 * the image width and height from its gpu_cmd and preview_cmd, and draws every parsed Mark onto a
 * new ARGB bitmap of that size. It encodes that bitmap as PNG and passes the bytes to the
 * EffectRenderer as a support image, then sets a fixed DrawObject effect string and calls make.
 * That order is required: the renderer gets the image first, then the effect, then make. apply is
 * the EffectStep entry point and only casts its parameter to PGEft, and the single Paint is shared
 * by every renderMarks call on one instance.
 */
package us.renbenix.edit.sdk.core.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.watermark.Mark;
import us.renbenix.edit.sdk.core.model.watermark.WaterMark;
import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * 水印的特效处理。
 */
public class WaterMarkStrategy implements EffectStep {

    static final String TAG = "WaterMarkProcessStrategy";
    private Paint paint = new Paint();

    /**
     * 每个元素类{@link us.renbenix.edit.sdk.core.model.watermark.Mark} 实现自己的Dra方法,在onDraw()方法中画
     *
     * @param marks  由参数解析获得的元素数组
     * @param width  照片宽度
     * @param height 照片高度
     * @return Bitmap 生成到图片
     */
    private Bitmap renderMarks(List<Mark> marks, int width, int height) {
        // A null list returns null, which processEft treats as failure; an empty list still
        // returns a blank bitmap of the requested size.
        if (marks == null) {
            SdkLog.e("Arguments 0 marks = null");
            return null;
        }

        Bitmap bitmap = null;
        try {
            // A width or height of zero or less makes createBitmap throw IllegalArgumentException,
            // which is caught here and turned into a null result.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            SdkLog.e("Failed createBitmap for WaterMark");
            return null;
        }

        if (bitmap == null) {
            SdkLog.d("Bitmap.createBitmap() return null");
        } else {
            Canvas canvas = new Canvas(bitmap);

            // Marks are drawn in list order, so where two marks overlap the later one paints over
            // the earlier one.
            for (int i = 0; i < marks.size(); i++) {
                Mark mark = marks.get(i);
                mark.onDraw(canvas);
            }

            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        return bitmap;
    }

    /**
     * 保存位图为png文件
     *
     * @param filePath png格式
     */
    private boolean saveBitmapToPng(Bitmap bitmap, String filePath) {
        // Returns false if opening the file, compressing or closing throws; the failure is logged
        // with the exception message.
        boolean ret = true;
        try {
            FileOutputStream out = new FileOutputStream(new File(filePath));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            ret = false;
            SdkLog.e("Failed saveBitmap2Png:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean apply(EffectRenderer nativeRender, Object pgParam) {
        // A pgParam that is not a PGEft throws ClassCastException instead of returning false.
        return processEft(nativeRender, (PGEft) pgParam);
    }

    public boolean processEft(EffectRenderer nativeRender, PGEft pgEft) {

        // calculate to process time
        long start = System.currentTimeMillis();

        // 1.解析
        String cpuCmd = pgEft.cpu_cmd;
        // Width and height arrive as decimal text, so "1080" becomes 1080; non-numeric text throws
        // NumberFormatException out of this method instead of returning false.
        int origWidth = Integer.valueOf(pgEft.gpu_cmd);
        int origHeight = Integer.valueOf(pgEft.preview_cmd);

        List<Mark> markList = WaterMark.extractMarkItems(origWidth, origHeight, cpuCmd);

        // 2.生成水印
        Bitmap bitmap = renderMarks(markList, origWidth, origHeight);
        if (bitmap == null) {
            SdkLog.d("Failed genWaterMark()");
            return false;
        }

        // 3.
        // setSupportImageFromPNG(int colorAttachments, byte[] data)
        //
        // colorAttachments 使用7
        // data 使用png格式的图片
        int colorAttachments = 7;
        // The PNG bytes are built before recycle, because compress needs the pixels; recycling
        // afterwards frees the bitmap memory right away.
        nativeRender.setSupportImageFromPNG(colorAttachments, toPngBytes(bitmap));
        bitmap.recycle();

        // 4.
        // 在gpu中使用 setEffect()设置需要处理的gputext
        String gpuTextRef = "Effect=DrawObject;objectPosition=0.5,0.5,1;objectBlendParam=1,1";
        // A rejected effect string returns false before make is ever called.
        if (!nativeRender.setEffect(gpuTextRef)) {
            SdkLog.e("Set effect failed, gpu cmd:" + gpuTextRef);
            return false;
        }

        // The result of make becomes the method's result; the timing is logged in both cases.
        boolean ret = nativeRender.make();
        if (!ret) {
            SdkLog.e("Make failed, gpu cmd:" + pgEft.gpu_cmd);
        }

        long used = System.currentTimeMillis() - start;
        SdkLog.d("processImage cost " + (used) + " ms");
        return ret;
    }

    /**
     * 把bitmap转换为 png格式的 byte[]
     */
    public byte[] toPngBytes(Bitmap bitmap) {
        // PNG is lossless, so the quality value 100 has no effect on the output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
