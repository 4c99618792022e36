/*
 * Face-thinning effect driven by three feature points (the two eyes and the mouth) plus a thin
 * level and an eye level. The build methods turn the points and thin level into a command string
 * through FaceLiftParams and attach the eye level as an eyeStrong parameter. The two build methods
 * produce identical descriptors. setThinLevel scales the thin level by 0.6 on entry, while the
 * JSON round trip stores and restores the already scaled value, so saving and reloading leaves it
 * unchanged.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.utils.FaceLiftParams;
import us.renbenix.edit.sdk.core.utils.PointD;

public class PGFaceLiftEffect extends PGAbsEffect {

    private static final String PARAM_KEY_EYE_LEVEL = "eyeLevel";
    private static final String PARAM_KEY_LEFT_EYE_X = "leftEyeX";
    private static final String PARAM_KEY_LEFT_EYE_Y = "leftEyeY";
    private static final String PARAM_KEY_MOUTH_X = "mouthX";
    private static final String PARAM_KEY_MOUTH_Y = "mouthY";
    private static final String PARAM_KEY_RIGHT_EYE_X = "rightEyeX";
    private static final String PARAM_KEY_RIGHT_EYE_Y = "rightEyeY";
    private static final String PARAM_KEY_THIN_LEVEL = "thinLevel";

    private double mLeftEyeX;
    private double mLeftEyeY;
    private double mMouthX;
    private double mMouthY;
    private double mRightEyeX;
    private double mRightEyeY;
    /**
     * Holds the scaled level, not the value given to setThinLevel.
     */
    private float mThinLevel = 0;
    private float mEyeLevel = 0;

    @Override
    public PGEft buildMakeEft() {
        PGEft pgEft = new PGEft();
        PointD pntA = new PointD();
        pntA.x = mLeftEyeX;
        pntA.y = mLeftEyeY;
        PointD pntB = new PointD();
        pntB.x = mRightEyeX;
        pntB.y = mRightEyeY;
        PointD pntC = new PointD();
        pntC.x = mMouthX;
        pntC.y = mMouthY;
        // Left eye, right eye and mouth are passed in that order, and params.setLevel gets the
        // scaled thin level.
        FaceLiftParams params = new FaceLiftParams(pntA, pntB, pntC);
        params.setLevel(mThinLevel);
        String faceLiftCmd = params.buildParams();
        String curName = "Portrait_FaceLift";
        // Precision 1 selects the command variant with the _M suffix; any other value keeps the
        // plain name. The eye parameter and both command strings use the same name, so they all
        // refer to one GPU command.
        if (getPrecision() == 1) {
            curName = curName + "_M";
        }
        PGParam eyeParam = new PGParam();
        eyeParam.param_key = "eyeStrong";
        eyeParam.eft_gpu_cmd = curName;
        eyeParam.val = String.valueOf(mEyeLevel);
        pgEft.eft_param_map.put(eyeParam.param_key, eyeParam);

        // Both command strings are the effect name, a semicolon and the face-lift parameters, e.g.
        // Portrait_FaceLift followed by ; and the FaceLiftParams output.
        pgEft.preview_cmd = curName + ";" + faceLiftCmd;
        pgEft.gpu_cmd = curName + ";" + faceLiftCmd;
        return pgEft;
    }

    /**
     * Writes the feature points, the stored, already scaled thin level and the eye level. A
     * JSONException is only printed, so the string lacks the failing key and every key after it.
     */
    @Override
    public String buildParamJson() {
        JSONObject object = new JSONObject();
        try {
            // Coordinates are written as doubles under the fixed keys that parseParamJson reads
            // back.
            object.put(PARAM_KEY_LEFT_EYE_X, getLeftEyeX());
            object.put(PARAM_KEY_LEFT_EYE_Y, getLeftEyeY());
            object.put(PARAM_KEY_RIGHT_EYE_X, getRightEyeX());
            object.put(PARAM_KEY_RIGHT_EYE_Y, getRightEyeY());
            object.put(PARAM_KEY_MOUTH_X, getMouthX());
            object.put(PARAM_KEY_MOUTH_Y, getMouthY());
            object.put(PARAM_KEY_THIN_LEVEL, getThinLevel());
            object.put(PARAM_KEY_EYE_LEVEL, getEyeLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public PGEft buildRenderEft() {
        // Repeats buildMakeEft step for step, so the two descriptors are equal for the same state.
        PGEft pgEft = new PGEft();
        PointD pntA = new PointD();
        pntA.x = mLeftEyeX;
        pntA.y = mLeftEyeY;
        PointD pntB = new PointD();
        pntB.x = mRightEyeX;
        pntB.y = mRightEyeY;
        PointD pntC = new PointD();
        pntC.x = mMouthX;
        pntC.y = mMouthY;
        FaceLiftParams params = new FaceLiftParams(pntA, pntB, pntC);
        params.setLevel(mThinLevel);
        String faceLiftCmd = params.buildParams();
        String curName = "Portrait_FaceLift";
        if (getPrecision() == 1) {
            curName = curName + "_M";
        }
        PGParam eyeParam = new PGParam();
        eyeParam.param_key = "eyeStrong";
        eyeParam.eft_gpu_cmd = curName;
        eyeParam.val = String.valueOf(mEyeLevel);
        pgEft.eft_param_map.put(eyeParam.param_key, eyeParam);

        pgEft.preview_cmd = curName + ";" + faceLiftCmd;
        pgEft.gpu_cmd = curName + ";" + faceLiftCmd;
        return pgEft;
    }

    public float getEyeLevel() {
        return this.mEyeLevel;
    }

    /**
     * 获取参数
     *
     * @return
     */
    public double getLeftEyeX() {
        return mLeftEyeX;
    }

    public double getLeftEyeY() {
        return mLeftEyeY;
    }

    public double getMouthX() {
        return mMouthX;
    }

    public double getMouthY() {
        return mMouthY;
    }

    public double getRightEyeX() {
        return mRightEyeX;
    }

    public double getRightEyeY() {
        return mRightEyeY;
    }

    /**
     * Returns the scaled value, so passing it back to setThinLevel would scale it again by 0.6.
     */
    public float getThinLevel() {
        return mThinLevel;
    }

    @Override
    public void parseParamJson(String jsonStr) {
        // Keys are read in order. A missing or non-numeric key stops the parse there, leaving the
        // fields before it updated and the fields after it unchanged.
        try {
            JSONObject object = new JSONObject(jsonStr);
            setLeftEyeX(object.getDouble(PARAM_KEY_LEFT_EYE_X));
            setLeftEyeY(object.getDouble(PARAM_KEY_LEFT_EYE_Y));
            setRightEyeX(object.getDouble(PARAM_KEY_RIGHT_EYE_X));
            setRightEyeY(object.getDouble(PARAM_KEY_RIGHT_EYE_Y));
            setMouthX(object.getDouble(PARAM_KEY_MOUTH_X));
            setMouthY(object.getDouble(PARAM_KEY_MOUTH_Y));
            // The saved level is already scaled, so it is stored as read, not through setThinLevel.
            mThinLevel = (float) object.getDouble(PARAM_KEY_THIN_LEVEL);
            setEyeLevel((float) object.getDouble(PARAM_KEY_EYE_LEVEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置大眼强度
     *
     * @param eyeLevel
     */
    public void setEyeLevel(float eyeLevel) {
        // Stored as given and sent unchanged as the eyeStrong value.
        this.mEyeLevel = eyeLevel;
    }

    /**
     * 设置特征点坐标
     *
     * @param leftEyeX left_eye_x,left_eye_y,right_eye_x,right_eye_y,mouth_x,mouth_y特征点坐标
     */
    public void setLeftEyeX(double leftEyeX) {
        this.mLeftEyeX = leftEyeX;
    }

    public void setLeftEyeY(double leftEyeY) {
        this.mLeftEyeY = leftEyeY;
    }

    public void setMouthX(double mouthX) {
        this.mMouthX = mouthX;
    }

    public void setMouthY(double mouthY) {
        this.mMouthY = mouthY;
    }

    public void setRightEyeX(double rightEyeX) {
        this.mRightEyeX = rightEyeX;
    }

    public void setRightEyeY(double rightEyeY) {
        this.mRightEyeY = rightEyeY;
    }

    /**
     * 设置瘦脸程度，保存时按0.6倍缩放
     *
     * @param thinLevel 瘦脸程度等级
     */
    public void setThinLevel(float thinLevel) {
        // Scales on the way in: a level of 50 is stored as 30, and getThinLevel then returns 30.
        this.mThinLevel = 0.6f * thinLevel;
    }
}
