/*
 * Wraps the native ClipSDK library, which loads when the class initializes, to produce float
 * feature vectors from image bytes and from query text. The vision and text sides each have an
 * init method that takes model and config paths, an extract method that writes into a
 * caller-supplied float array, and a release method. The shown Java enforces no call order among
 * them.
 */
package com.mi.ailab.vision.clipsdk;

import android.util.Log;

public class ClipImpl {

    public static String TAG = ClipImpl.class.getSimpleName();

    static {
        System.loadLibrary("ClipSDK");
    }


    public int initVision(String model_vision_path, String preprocess_cfg_path) {
        int ret = initVisionJni(model_vision_path, preprocess_cfg_path);
        // Only a native result of exactly 1 counts as failure and is logged. Any other value,
        // including negative ones, is reported as 0.
        if (ret == 1) {
            Log.d(TAG, "initVision Failed!");
            return 1;
        } else{
            return 0;
        }
    }

    public int initText(String model_text_path, String vocab_json_path, String word_vec_path, String preprocess_cfg_path) {
        int ret = initTextJni(model_text_path, vocab_json_path, word_vec_path, preprocess_cfg_path);
        if (ret == 1) {
            Log.d(TAG, "initText Failed!");
            return 1;
        } else{
            return 0;
        }
    }


    /**
     * The image layout (width, height, row and pixel stride) is passed through untouched. Unlike
     * the init methods, this returns the native code without mapping it to 0 or 1.
     */
    public int extractVisionFeature(byte[] color_format_data, int img_width, int img_height, int row_stride, int pixel_stride, float[] result_array) {
        int ret = extractVisionFeatureJni(color_format_data, img_width, img_height, row_stride, pixel_stride, result_array);
        return ret;
    }


    public int extractTextFeature(String query_text_string, float[] result_array){
        int ret = extractTextFeatureJni(query_text_string, result_array);
        return ret;
    }

    public int releaseVision(){
        return releaseVisionJni();
    }

    public int releaseText(){
        return releaseTextJni();
    }

    /**
     * This native method is public, unlike the others, so it can be called directly without the
     * failure logging in initVision.
     */
    public native int initVisionJni(String model_vision_path, String preprocess_cfg_path);

    private native int initTextJni(String model_text_path, String vocab_json_path, String word_vec_path, String preprocess_cfg_path);

    private native int extractVisionFeatureJni(byte[] color_format_data, int img_width, int img_height, int row_stride, int pixel_stride, float[] result_array);

    private native int extractTextFeatureJni(String query_text_string, float[] result_array);

    private native int releaseVisionJni();

    private native int releaseTextJni();
}
