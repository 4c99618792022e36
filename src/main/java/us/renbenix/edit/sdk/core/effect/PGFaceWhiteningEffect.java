/*
 * Skin whitening effect keyed C360_Face_Whitening, with three levels: skin, strength and white.
 * The two build methods use different commands and curves. buildMakeEft targets Portrait_Skin_Full
 * with a fixed strength of 0.7 and a white level lowered by 0.10. buildRenderEft targets SkinSoft2
 * with an extra curve point and the white level as stored. The stored strength is saved and
 * restored through JSON, but neither build sends it.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;

public class PGFaceWhiteningEffect extends PGAbsEffect {
    private static final String PARAM_KEY_SKIN_LEVEL = "skinLevel";
    private static final String PARAM_KEY_STRONG_LEVEL = "strongLevel";
    private static final String PARAM_KEY_WHITE_LEVEL = "whiteLevel";

    private int mSkinLevel;
    private float mStrongLevel;
    private float mWhiteLevel;

    public PGFaceWhiteningEffect() {
        // Sets the inherited key in the constructor, so every instance identifies as this effect
        // before any level is set.
        mEffectKey = "C360_Face_Whitening";
    }

    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        pgEft.preview_cmd = "Portrait_Skin_Full";
        pgEft.gpu_cmd = "Portrait_Skin_Full";

        PGParam curve = new PGParam();
        curve.param_key = "Curve0";
        curve.eft_gpu_cmd = "Portrait_Skin_Full";
        // A single curve point maps input 127 to the skin level, e.g. a skin level of 80 gives
        // <A>127=80</A>.
        curve.val = "<A>" + 127 + "=" + mSkinLevel + "</A>";
        pgEft.eft_param_map.put(curve.param_key, curve);
        // Fixed value; mStrongLevel does not reach this parameter.
        final float strong = 0.7f;
        PGParam objmap = new PGParam();
        objmap.param_key = "Strong";
        objmap.eft_gpu_cmd = "Portrait_Skin_Full";
        objmap.val = String.valueOf(strong);
        pgEft.eft_param_map.put(objmap.param_key, objmap);

        // A stored white level of 0.5 is sent as about 0.4, and a level below 0.10 becomes
        // negative.
        final float whiteLevel = mWhiteLevel - 0.10f;
        PGParam backlight = new PGParam();
        backlight.param_key = "whiteLevel";
        backlight.eft_gpu_cmd = "Portrait_Skin_Full";
        backlight.val = String.valueOf(whiteLevel);
        pgEft.eft_param_map.put(backlight.param_key, backlight);
        return pgEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_KEY_WHITE_LEVEL, getWhiteLevel());
            object.put(PARAM_KEY_STRONG_LEVEL, getStrongLevel());
            object.put(PARAM_KEY_SKIN_LEVEL, getSkinLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        PGEft pgEft = new PGEft();
        pgEft.preview_cmd = "SkinSoft2";
        pgEft.gpu_cmd = "SkinSoft2";

        PGParam curve = new PGParam();
        curve.param_key = "Curve0";
        curve.eft_gpu_cmd = "SkinSoft2";
        // Two points: input 10 maps to 0 and input 127 to the skin level, e.g. 80 gives <A>10=0,
        // 127=80</A>.
        curve.val = "<A>" + 10 + "=0, " + 127 + "=" + mSkinLevel + "</A>";
        pgEft.eft_param_map.put(curve.param_key, curve);

        PGParam whiteparam = new PGParam();
        whiteparam.param_key = "whiteLevel";
        whiteparam.eft_gpu_cmd = "SkinSoft2";
        whiteparam.val = String.valueOf(mWhiteLevel);
        pgEft.eft_param_map.put(whiteparam.param_key, whiteparam);
        return pgEft;
    }

    public int getSkinLevel() {
        return this.mSkinLevel;
    }

    public float getStrongLevel() {
        return mStrongLevel;
    }

    public float getWhiteLevel() {
        return mWhiteLevel;
    }

    @Override
    public void parseParamJson(String jsonStr) {
        // Reads skin, then white, then strong. A missing key stops there and leaves the later
        // levels as they were.
        try {
            JSONObject object = new JSONObject(jsonStr);
            setSkinLevel(object.getInt(PARAM_KEY_SKIN_LEVEL));
            setWhiteLevel((float) object.getDouble(PARAM_KEY_WHITE_LEVEL));
            setStrongLevel((float) object.getDouble(PARAM_KEY_STRONG_LEVEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置皮肤层次等级
     *
     * @param skinLevel
     */
    public void setSkinLevel(int skinLevel) {
        this.mSkinLevel = skinLevel;
    }

    /**
     * 设置美化强度
     *
     * @param strongLevel
     */
    public void setStrongLevel(float strongLevel) {
        this.mStrongLevel = strongLevel;
    }

    /**
     * 设置美白层次
     *
     * @param whiteLevel
     */
    public void setWhiteLevel(float whiteLevel) {
        this.mWhiteLevel = whiteLevel;
    }
}
