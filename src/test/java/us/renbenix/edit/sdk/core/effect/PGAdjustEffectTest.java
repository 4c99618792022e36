/*
 * Checks an adjust effect that is driven by a key and a value. The render effect it builds carries
 * the key's GPU command, with the value under that key's parameter. Its parameter JSON gives the
 * value back to a fresh effect that has the same key. Setting the key again puts the value back to
 * the default.
 */
package us.renbenix.edit.sdk.core.effect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.edit.sdk.core.effect.adjust.PGAdjustEffect;
import us.renbenix.edit.sdk.core.model.PGEft;

@RunWith(RobolectricTestRunner.class)
public class PGAdjustEffectTest {

    /**
     * The asserts below expect this key to map to the Exposure parameter of the LightZ_Base
     * command.
     */
    private static final String EXPOSURE_KEY = "Advance_All_AdvanceBase_Exposure";

    @Test
    public void adjustValueIsRenderedAsItsGpuCommandAndSurvivesItsJson() {
        // As the photo editor's adjust item makes it: a key, then the slider value.
        PGAdjustEffect effect = new PGAdjustEffect();
        effect.setEffectKey(EXPOSURE_KEY);
        effect.setValue(1.5f);

        PGEft eft = effect.buildRenderEft();
        assertEquals("LightZ_Base", eft.gpu_cmd);
        assertEquals("1.5", eft.eft_param_map.get("Exposure").val);
        assertEquals("LightZ_Base", eft.eft_param_map.get("Exposure").eft_gpu_cmd);
        // Parameters that the key does not select are still in the map, at "0.0".
        assertEquals("0.0", eft.eft_param_map.get("Contrast").val);

        PGAdjustEffect restored = new PGAdjustEffect();
        // As on the original, the key is set before the JSON is parsed, so the restored effect
        // reads the same key's value.
        restored.setEffectKey(EXPOSURE_KEY);
        restored.parseParamJson(effect.buildParamJson());
        assertEquals(1.5f, restored.getValue(), 0f);
    }

    @Test
    public void lightingOpacityAndAngleSurviveTheirJson() {
        PGLightingEffect effect = new PGLightingEffect();
        effect.setOpacity(40);
        effect.setAngle(90);

        PGLightingEffect restored = new PGLightingEffect();
        restored.parseParamJson(effect.buildParamJson());
        assertEquals(40, restored.getOpacity());
        assertEquals(90, restored.getAngle());
    }

    @Test
    public void settingTheKeyAgainStartsFromTheDefaults() {
        PGAdjustEffect effect = new PGAdjustEffect();
        effect.setEffectKey(EXPOSURE_KEY);
        effect.setValue(2f);
        // Setting the same key a second time drops the value 2 that was set.
        effect.setEffectKey(EXPOSURE_KEY);
        assertEquals(effect.getDefaultValue(), effect.getValue(), 0f);
    }
}
