/*
 * Loads a global watermark configuration from the app assets once and exposes the font-file to
 * font-name table it holds. init builds the single instance from a Context, and getsInstance
 * returns null until then, which TemplateManager checks before loading templates. The constructor
 * reads the JSON text, then fills the table from its typeface array.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public final class ResConfig {
    static final String TAG = "ResConfig";

    private static ResConfig sInstance;
    private Map mFontNameMap;

    private   ResConfig(Context context) {
        String json;
        InputStream inputStream;
        try {
            // A missing asset is fatal: the exception is rethrown as a RuntimeException, so init
            // fails and no instance is stored.
            inputStream = context.getAssets().open("watermark/config/global-config.json");
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.e("Failed open global-config.json");
            throw new RuntimeException("global-config.json missing");
        }

        json = readConfigFile(inputStream);

        // A malformed file is only logged; the instance is still created.
        if(!initResMap(json)){
            SdkLog.e("Failed initResMap()");
        }
    }

    public static ResConfig getsInstance(){
        return sInstance;
    }

    /**
     * Once an instance exists, later calls with another Context are ignored.
     */
    public static void  init(Context context){
        if(sInstance == null){
            synchronized (ResConfig.class){
                if(sInstance == null){
                    sInstance = new ResConfig(context);
                }
            }
        }
    }

    /**
     * Each typeface entry needs both a fileName and a fontName string. A missing key throws and
     * stops the loop, leaving the entries added so far. A repeated fileName keeps the last
     * fontName.
     */
    private boolean initResMap(String in){
        try {
            JSONObject config = new JSONObject(in);
            //init font map

            mFontNameMap = new HashMap();
            JSONArray fontArray = config.getJSONArray("typeface");
            for ( int i = 0; i < fontArray.length(); i++) {
                JSONObject font = fontArray.getJSONObject(i);
                String fileName = font.getString("fileName");
                String fontName = font.getString("fontName");
                mFontNameMap.put(fileName,fontName);
            }



        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.e("Failed create JSONObject form json");
            return false;
        }
        return true;
    }

    /**
     * Lines are joined without their line breaks, which JSON accepts between tokens. Returns null
     * on a read error.
     */
    private String readConfigFile(InputStream inputStream) {
        StringBuilder out = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String newLine;
            while ((newLine = bufferedReader.readLine()) != null) {
                out.append(newLine);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.e("Failed read global_config.json");
            return null;
        }
        return  out.toString();
    }

    /**
     * Returns null for a file name not listed in the config.
     */
    public  String getFontNameByFile(String fileName ){
        return  (String) mFontNameMap.get(fileName);
    }
}
