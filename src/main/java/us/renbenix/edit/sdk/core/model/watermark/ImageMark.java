/*
 * Draws a watermark from an image file on disk. setImagePath records the path and reads only the
 * image bounds to size the mark. onDraw then fetches the pixels through getBitmap and paints them
 * with the matrix and paint inherited from Mark. Decoded bitmaps are shared across instances
 * through a static cache of weak references keyed by path.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public class ImageMark extends Mark {
    static final String TAG                     = "ImageMark";

    /**
     * Maps an image path to a WeakReference holding its decoded Bitmap. Entries do not keep
     * bitmaps alive, so a bitmap no longer referenced elsewhere may be collected and is then
     * decoded again.
     */
    private static HashMap mBitmapCache;

    protected String mImagePath;
    protected String mKey;

    public ImageMark(){
        super();
        mType = "image";
        mBitmapCache = new HashMap();
    }

    /**
     * Returns null for a null path or for a file that fails to decode. A cache miss and a cleared
     * reference are handled the same way: the file is decoded and a fresh weak reference is stored
     * under the path.
     */
    public static Bitmap getBitmap(String imagePath){
        Bitmap bitmap;

        if(imagePath == null){
            bitmap = null;
        }else{
            WeakReference bitmapRef = (WeakReference) mBitmapCache.get(imagePath);
            if ( bitmapRef == null ) {
                bitmap  = BitmapFactory.decodeFile(imagePath);
                if ( bitmap == null ){
                    SdkLog.e("Failed decode file "+imagePath);
                    bitmap = null;
                }else{
                    mBitmapCache.put(imagePath,new WeakReference(bitmap));
                }
            }else {
                bitmap = (Bitmap)bitmapRef.get();
                if ( bitmap == null ){
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    if ( bitmap == null ){
                        SdkLog.e("Failed decode file "+imagePath);
                        bitmap = null;
                    }else{
                        mBitmapCache.put(imagePath,new WeakReference(bitmap));
                    }
                }


            }
        }

        return bitmap;
    }

    public String getImagePath(){
        return mImagePath;
    }

    public String getKey(){
        return mKey;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ( canvas == null ){
            SdkLog.e("canvas = null");
            return;
        }

        // Decoding happens here on any draw whose cached bitmap has been collected, so such a draw
        // costs a full file decode.
        Bitmap bitmap = getBitmap(mImagePath);
        if (bitmap == null){
            SdkLog.e("Failed load bitmap " + mImagePath);
            return ;
        }

        canvas.drawBitmap(bitmap, mMatrix, mPaint);

    }

    public void setImagePath(String imagePath){
        mImagePath = imagePath;

        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. If the file
        // cannot be decoded these stay -1, which gives the mark a size of -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        mWidth = options.outWidth;
        mHeight = options.outHeight;
    }

    public void setKey(String key){
        mKey = key;
    }

}
