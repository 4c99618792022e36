/*
 * Keeps an opacity and an angle and writes them as strings into the "Opacity" and "textureAngle"
 * params of an effect obtained from EffectManager under the inherited mEffectKey, which this class
 * never assigns. The same two values are written to and read from JSON under the same key names,
 * and both build methods apply them in the same way.
 */
package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.EffectManager;

public class PGLightingEffect extends PGAbsEffect {
    /**
     * Starts at 100, which equals getDefaultOpacity and getMaxOpacity.
     */
    private int mOpacity = 100;

    private int mAngle = 0;

    @Override
    public PGEft buildMakeEft() {
        // A param that the looked-up effect lacks is skipped rather than added, so only keys the
        // effect already defines are updated.
        PGEft pgEft = EffectManager.getInstance().getEffect(mEffectKey);
        PGParam pgParam = pgEft.eft_param_map.get("Opacity");
        if (pgParam != null) {
            pgParam.val = String.valueOf(mOpacity);
        }

        pgParam = pgEft.eft_param_map.get("textureAngle");
        if (pgParam != null) {
            pgParam.val = String.valueOf(mAngle);
        }
        return pgEft;
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Opacity", getOpacity());
            jsonObject.put("textureAngle", getAngle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Opacity is set before textureAngle is read, so JSON with "Opacity" but no "textureAngle"
     * updates opacity, then prints the JSONException and leaves the angle as it was.
     */
    @Override
    public void parseParamJson(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            setOpacity(jsonObject.getInt("Opacity"));
            setAngle(jsonObject.getInt("textureAngle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public PGEft buildRenderEft() {
        // Performs the same lookup and writes as buildMakeEft.
        PGEft pgEft = EffectManager.getInstance().getEffect(mEffectKey);

        PGParam pgParam = pgEft.eft_param_map.get("Opacity");
        if (pgParam != null) {
            pgParam.val = String.valueOf(mOpacity);
        }

        pgParam = pgEft.eft_param_map.get("textureAngle");
        if (pgParam != null) {
            pgParam.val = String.valueOf(mAngle);
        }

        return pgEft;
    }

    public int getOpacity() {
        return mOpacity;
    }

    public void setOpacity(int opacity) {
        this.mOpacity = opacity;
    }

    /**
     * Opacity runs from 0 to 100 in steps of 1 and the angle from 0 to 360; the setters store
     * values without clamping.
     */
    public int getDefaultOpacity() {
        return 100;
    }

    public int getMaxOpacity() {
        return 100;
    }

    public int getMinOpacity() {
        return 0;
    }

    public int getStepOpacity() {
        return 1;
    }

    public int getNoEffectOpacity() {
        return 0;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        this.mAngle = angle;
    }

    public int getDefaultAngle() {
        return 0;
    }

    public int getMaxAngle() {
        return 360;
    }

    public int getMinAngle() {
        return 0;
    }

    public int getStepAngle() {
        return 1;
    }

    public int getNoEffectAngle() {
        return 0;
    }
}
