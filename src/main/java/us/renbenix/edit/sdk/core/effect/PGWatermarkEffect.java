/*
 * Carries a watermark description for the editing pipeline and draws watermarks onto bitmaps.
 * setWaterMarkJson unwraps a full watermark object, keeping its key and title and storing only its
 * "waterControls" array, while setMarkItemsJson stores an items string as given; both record the
 * target width and height. The build methods pack the stored items string and the dimensions into
 * a PGEft's command fields. The static helpers work apart from instance state: addWaterMark parses
 * a json into marks and paints them over a bitmap, and newFromMarkItems builds a WaterMark from an
 * items string.
 */
package us.renbenix.edit.sdk.core.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.List;

import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.watermark.Mark;
import us.renbenix.edit.sdk.core.model.watermark.WaterMark;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGWatermarkEffect extends PGAbsEffect {

    static final String TAG = "PGWaterMarkEffect";

    private int width;
    private int height;

    private String waterMarkKey;
    private String waterMarkName;

    /**
     * Holds only the item array text, not the wrapping object; it is empty when unwrapping failed.
     */
    private String waterMarkJson;

    /**
     * Position, scale and maximum length are stored and returned as set; the build methods here
     * don't read them.
     */
    private PointF mPosition;
    private float mScale;
    private int mMaxLength;

    public PGWatermarkEffect() {
        this.mEffectKey = "WaterMark";
    }

    /**
     * Returns this so calls can be chained.
     */
    public PGWatermarkEffect setWaterMarkJson(String waterMarkJson, int width, int height) {
        this.waterMarkJson = extractWaterItems(waterMarkJson);
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Unlike setWaterMarkJson, takes width and height first and leaves the key and name untouched.
     */
    public void setMarkItemsJson(int width, int height, String markItemsJson) {
        this.waterMarkJson = markItemsJson;
        this.width = width;
        this.height = height;
    }

    private String extractWaterItems(String waterMarkJson) {
        String waterItemsJson = "";
        // Fields are assigned in order, so if "title" or "waterControls" is missing the key may
        // already be updated while the method still returns "".
        try {
            JSONObject obj = new JSONObject(waterMarkJson);
            waterMarkKey = obj.getString("key");
            waterMarkName = obj.getString("title");
            waterItemsJson = obj.getJSONArray("waterControls").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return waterItemsJson;
    }

    public String getWaterItemsJson() {
        return waterMarkJson;
    }

    public String getWaterMarkName() {
        return waterMarkName;
    }

    public String getWaterMarkKey() {
        return waterMarkKey;
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft eft = new PGEft();
        // The dimensions travel as decimal strings in gpu_cmd and preview_cmd, so width 1080 and
        // height 1920 give "1080" and "1920"; buildRenderEft fills the same four fields.
        eft.cpu_cmd = waterMarkJson;
        eft.eft_pkg_key = mEffectKey;
        eft.gpu_cmd = Integer.toString(width);
        eft.preview_cmd = Integer.toString(height);

        return eft;
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft eft = new PGEft();
        eft.eft_pkg_key = mEffectKey;
        eft.cpu_cmd = waterMarkJson;
        eft.gpu_cmd = Integer.toString(width);
        eft.preview_cmd = Integer.toString(height);
        return eft;
    }

    @Override
    public void parseParamJson(String paramsJson) {
        // do nothing
    }

    @Override
    public String buildParamJson() {
        JSONObject obj = new JSONObject();
        // do nothing
        return obj.toString();
    }

    public void setPosition(PointF position) {
        this.mPosition = position;
    }

    public PointF getPosition() {
        return mPosition;
    }


    public void setScale(float scale) {
        this.mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    public void setMaxLength(int length) {
        this.mMaxLength = length;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    /**
     * add water mark to the bitmap
     *
     * @param bitmap the bitmap
     * @param json   the watermark json
     * @return the bitmap with watermark
     */
    public static Bitmap addWaterMark(Bitmap bitmap, String json) {
        if (bitmap == null) {
            SdkLog.e("addWaterMark() bitmap = null");
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        SdkLog.d("addWaterMark() width=" + width + " height=" + height);

        // Marks are laid out against the bitmap's own width and height.
        WaterMark waterMark = WaterMark.fromJson(json, width, height);
        List<Mark> markList = waterMark.getMarkList();
        // A null or empty mark list returns the input bitmap untouched.
        if (markList == null || markList.size() < 1) {
            SdkLog.d("No watermark info");
            return bitmap;
        }

        // The Canvas draws straight into the passed bitmap, so it is changed in place and must be
        // mutable; Android throws IllegalStateException for an immutable bitmap. Marks paint in
        // list order, later ones over earlier ones.
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < markList.size(); i++) {
            Mark mark = markList.get(i);
            mark.onDraw(canvas);
        }

        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return bitmap;
    }

    /**
     * create a WaterMark from MarkItems
     *
     * @param previewWidth  the mark function  width
     * @param previewHeight the mark function  height
     * @param key           the mark key
     * @param markItemsJson the mark items json
     * @return the watermark object
     */
    public static WaterMark newFromMarkItems(int previewWidth, int previewHeight, String key, String markItemsJson) {
        WaterMark mark = new WaterMark();
        mark.setKey(key);
        // The key is set before parsing, so a parse failure is logged and swallowed and the
        // returned WaterMark still carries the key.
        try {
            mark.setMarkList(WaterMark.extractMarkItems(previewWidth, previewHeight, markItemsJson));
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.e("Failed newFromMarkItems()");
        }
        return mark;
    }
}
