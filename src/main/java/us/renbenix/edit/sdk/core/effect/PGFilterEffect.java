package us.renbenix.edit.sdk.core.effect;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.EffectManager;

/**
 * A filter from an installed effect package (e.g. "C360_Enhance_Auto"): the effect that EffectManager
 * holds for mEffectKey, with its "Opacity" parameter set to this filter's opacity (0 to 100).
 */
public class PGFilterEffect extends PGAbsEffect {
    private int mOpacity = 100;

    @Override
    public PGEft buildMakeEft() {
        // Only an "Opacity" parameter that the installed effect defines is overwritten.
        PGEft pgEft = EffectManager.getInstance().getEffect(mEffectKey);
        PGParam pgParam = pgEft.eft_param_map.get("Opacity");
        if (pgParam != null) {
            pgParam.val = String.valueOf(mOpacity);
        }
        return pgEft;
    }

    @Override
    public PGEft buildRenderEft() {
        return buildMakeEft();
    }

    @Override
    public String buildParamJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Opacity", mOpacity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void parseParamJson(String param) {
        try {
            setOpacity(new JSONObject(param).getInt("Opacity"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getOpacity() {
        return mOpacity;
    }

    public void setOpacity(int opacity) {
        mOpacity = opacity;
    }

    public int getMaxOpacity() {
        return 100;
    }
}
