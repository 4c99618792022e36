/*
 * Starts a cross-app drag of a bitmap. freeDragImage saves the bitmap as a PNG through MediaStore,
 * wraps the resulting content URI in ClipData, and begins the drag with a scaled shadow.
 * FreeDragShadowBuilder crops extreme aspect ratios and scales the image to a resource dimension.
 * It then supplies the shadow size, a centred touch point and drawing with a settable alpha. The
 * same URI and builder are handed to MiuiFreeDragViewDragListener, which is installed on the view
 * before the drag starts.
 */
package miui.freedrag;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.miui.R;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

public class MiuiFreeDragViewImpl {
    private static final String TAG = "MiuiFreeDragViewImpl";

    private MiuiFreeDragViewImpl() {
    }

    /**
     * 根据传入的bitmap，开始拖拽
     * @param view 开始拖拽的view
     * @param context 当前context
     * @param freeDragShadowBitmap 传入的bitmap，非null
     */
    public static void freeDragImage(View view, Context context, Bitmap freeDragShadowBitmap) {
        //将当前bitmap存入到Pictures/dragImgs目录
        Uri bitmapFileUri = saveBitmapFile(context, freeDragShadowBitmap);
        Log.i(TAG, "bitmapFileUri=" + bitmapFileUri);
        // A null URI means saving failed, so no drag is started and no listener is set.
        if (bitmapFileUri == null) {
            return;
        }
        //封装clipData
        ClipData clipData = new ClipData(
                null, new String[]{"image/png"},
                new ClipData.Item(bitmapFileUri));
        //创建一个拖动阴影构造器 传入context和bitmap
        FreeDragShadowBuilder shadowBuilder = new FreeDragShadowBuilder(context, freeDragShadowBitmap);
        // The listener is installed before startDragAndDrop so it is in place for this drag's
        // events. It replaces any drag listener the view already had.
        view.setOnDragListener(new MiuiFreeDragViewDragListener(context, bitmapFileUri, shadowBuilder));
        //这里定义flags标识整个拖动流程
        int flags = View.DRAG_FLAG_GLOBAL //用来请求可以在各个应用内进行拖动
                | View.DRAG_FLAG_GLOBAL_URI_READ //用来给拖动目标临时申请文件读取权限
                | View.DRAG_FLAG_OPAQUE; //拖动阴影不透明
        //开始拖动
        view.startDragAndDrop(clipData, shadowBuilder, null, flags);
    }

    /**
     * 存入bitmap数据
     */
    private static Uri saveBitmapFile(Context context, Bitmap freeDragShadowBitmap) {
        // Returns the new MediaStore URI, or null when insert returns null or any step throws. The
        // stream is closed in finally whether or not writing succeeded.
        OutputStream outputStream = null;
        //定义uri
        Uri uri = null;
        try {
            //创建输出流到Uri中 文件名为ms加时间戳防止重名
            String fileName = Long.toString(System.currentTimeMillis()) + ".png";
            //这里构建ContentValues用来使用存入方法传入
            ContentValues contentValues = new ContentValues();
            //以文件名的形式存储这个Uri
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            //规定这个Uri的访问路径，这个路径是Pictures/dragImgs
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/dragImgs");
            //决定这个Uri的Mime_Type是image/png类型
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            //插入图片路径和内容
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // The inserted row lies under Pictures/dragImgs and is named with a millisecond count,
            // for example 123456789.png.
            if (uri != null) {
                //将uri结果转化为outputstream
                outputStream = context.getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    //将bitmap存入uri中 格式是png
                    freeDragShadowBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                } else {
                    // Thrown so that the catch below turns this case into a null return, like any
                    // other failure.
                    throw new IOException("openOutputStream returned null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapFile exception!", e);
            uri = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "saveBitmapFile close outputStream exception!", e);
                }
            }
        }
        //返回Uri
        return uri;
    }

    /**
     * Holds a cropped and scaled copy of the dragged image, not the caller's bitmap. mAlpha, from
     * 0 to 255, starts fully opaque.
     */
    public static class FreeDragShadowBuilder extends View.DragShadowBuilder {
        private Bitmap mBitmap;
        private int mAlpha = 255;

        /**
         * 在拖动图片时候定义一个阴影构造器
         * 通过该构造器确定在用户手指拖动下的图像效果
         *
         * @param context 上下文
         * @param bitmap  当前拖动的图片
         */
        public FreeDragShadowBuilder(Context context, Bitmap bitmap) {
            // Target size in pixels for the shorter side of the shadow, read from a resource
            // dimension.
            int imageSize = context.getResources().
                    getDimensionPixelSize(R.dimen.miui_drag_image_size);
            //如果bitmap宽高比超过5
            if (bitmap.getWidth() > bitmap.getHeight() * 5) {
                //只取其中的一部分
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight() * 5, bitmap.getHeight());
            } else if (bitmap.getHeight() > bitmap.getWidth() * 5) {
                // Crops keep the top-left part and cap the ratio at 5:1. For example, 1000x100
                // becomes 500x100 and 100x1000 becomes 100x500.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth() * 5);
            }
            // The shorter side is scaled to imageSize and the longer side keeps the ratio through
            // integer division, with filtering off. With imageSize 150, a 300x200 bitmap becomes
            // 225x150 and a 500x100 crop becomes 750x150.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                //将高度对齐至imgsize，计算截取的bitmap需要缩放的大小
                mBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * imageSize / bitmap.getHeight(), imageSize, false);
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                // 如果图片较高, 需要将宽度全部展示
                mBitmap = Bitmap.createScaledBitmap(bitmap, imageSize,
                        bitmap.getHeight() * imageSize / bitmap.getWidth(), false);
            } else {
                // 如果图片是正方形，缩放宽高即可。
                mBitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);
            }
        }

        /**
         * 重写自定义方式，设置点击位置在shadowBuilder的中心位置
         *
         * @param outShadowSize The size of the shadow's bounding box
         * @param outShadowTouchPoint The touch point
         */
        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // The shadow box matches the scaled bitmap, and the touch point is its centre by
            // integer halving, for example (112, 75) for a 225x150 shadow.
            outShadowSize.set(mBitmap.getWidth(), mBitmap.getHeight());
            outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
        }

        /**
         * 重写绘制方式 直接开绘制bitmap
         *
         * @param canvas 画布
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draws at the origin with the current alpha, so a setAlpha call shows only when the
            // shadow is next drawn.
            Paint paint = new Paint();
            paint.setAlpha(mAlpha);
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }

        public void setAlpha(int alpha) {
            // The expected range is 0 (transparent) to 255 (opaque), matching Paint alpha; the
            // value is stored without a check.
            mAlpha = alpha;
        }
    }
}
