/*
 * Builds and holds the ready-made watermarks for one canvas size: a list of templates parsed from
 * a JSON asset and a fixed set of SVG shape marks scaled to the width. init creates the single
 * instance and recreates it whenever the width or height differs from the stored one, so callers
 * call init with the current size before defaultManager. Template loading depends on ResConfig
 * having been initialized first.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public final class TemplateManager {
    static final String TAG = "TemplateManager";
    /**
     * Number of shape marks built; their keys run from MIX_Water_Shape_0 to MIX_Water_Shape_29.
     */
    private static final int SHAPE_COUNT = 30;



    private List mShapeMarkList;
    private List  mWaterMarkList;
    private static TemplateManager sInstance;

    private int mHeight;
    private int mWidth;

    private TemplateManager(int width, int height) {
        mWaterMarkList = extractTemplate(width, height);
        mShapeMarkList = prepareShapeMarks(width, height);
        // The size is stored after building so init can compare against it on the next call.
        mWidth = width;
        mHeight = height;

    }

    public static TemplateManager defaultManager(){
        return sInstance;
    }


    /**
     * Returns an empty list when ResConfig is not ready. Each array element is reserialized and
     * handed to WaterMark.fromJson with the canvas size. A failure on one element ends the loop
     * but keeps the templates already parsed.
     */
    private  List extractTemplate(int width, int height) {
        List list = new ArrayList();

        if(ResConfig.getsInstance() == null ){
            SdkLog.e("ResConfig getInstance return null.Please class ResConfig.init() first");
        }else {
            String tmpl = readTemplate("watermark/template/waterTemplate.json");

            try {
                JSONArray array = new JSONArray(tmpl);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    WaterMark waterMark = WaterMark.fromJson(object.toString(), width,height);

                    list.add(waterMark);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.e("Failed extractTemplate" + e.getMessage());
            }
        }

        return list;
    }

    public static void init(int width , int height){

        // Rebuilding reloads every SVG and template, so it happens only when the size changes.
        if(sInstance == null || sInstance.mHeight != height || sInstance.mWidth != width ){
            sInstance = new TemplateManager(width,height);
        }

    }

    private List prepareShapeMarks(int width, int height) {

        List shapeMarks = new ArrayList();
        for ( int i = 0; i< SHAPE_COUNT;i ++) {
            String key =  "MIX_Water_Shape_"+i;
            ShapeMark shapeMark  = new ShapeMark();
            shapeMark.setKey(key);
            // Groups shapes ten at a time: 0-9 get subclass 0, 10-19 get 1, and 20-29 get 2.
            shapeMark.setSubclass(i / 10);
            shapeMark.loadSVG();
            shapeMark.initOriginSize();
            // Divisor of the canvas width used as the shape's width: 4 by default, 2 for shapes 23
            // and 28, and 8 for shape 27.
            int tmp = 4;
            if ( i == 23 || i == 28) tmp = 2;

            if ( i == 27) tmp = 8;
            int newShapeWidth = width/tmp;
            // Keeps the SVG's aspect ratio. At width 1080 with divisor 4 the shape is 270 wide,
            // and a 200x100 source gives a height of 135. The ratio is read before setWidth
            // overwrites the intrinsic size.
            float scale = shapeMark.mHeight / shapeMark.mWidth;
            shapeMark.setWidth(newShapeWidth);
            shapeMark.setHeight(newShapeWidth * scale);
            shapeMark.translateXY(0,0);// set x y with out change
            shapeMark.setIconName("mix_water_shape_"+i);
            shapeMarks.add(shapeMark);
        }
        return shapeMarks;
    }

    private String readTemplate(String configPath) {
        StringBuilder stringBuilder = new StringBuilder();
        // try-with-resources closes both the reader and the stream. A missing resource or a read
        // error is logged and yields null.
        try (InputStream inputStream = this.getClass().getResourceAsStream("/assets/"+configPath);
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String newLine;
            while ((newLine = br.readLine()) != null) {
                stringBuilder.append(newLine);
            }
        } catch (Exception e) {
            SdkLog.e(e.getMessage());
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    public List getShapeMarks() {
        return mShapeMarkList;
    }

    public List getTemplates() {
        return mWaterMarkList;
    }
}
