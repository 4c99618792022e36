/*
 * Checks the face-lift effect's make command, a "name;values" string used for both render and
 * preview, and checks that its levels come back from the parameter JSON.
 */
package us.renbenix.edit.sdk.core.effect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.edit.sdk.core.model.PGEft;

@RunWith(RobolectricTestRunner.class)
public class PGFaceLiftEffectTest {

    @Test
    public void theCommandCarriesTheThreeFeaturePointsAndTheLevel() {
        PGFaceLiftEffect effect = new PGFaceLiftEffect();
        effect.setPrecision(1);
        effect.setLeftEyeX(10);
        effect.setLeftEyeY(20);
        effect.setRightEyeX(30);
        effect.setRightEyeY(20);
        effect.setMouthX(20);
        effect.setMouthY(40);
        PGEft eft = effect.buildMakeEft();
        assertEquals(eft.gpu_cmd, eft.preview_cmd);
        // gpu_cmd splits at ';' into the command name and a comma list of seven numbers. The left
        // eye X of 10 is expected in slot 0, and the mouth Y of 40 in slot 5.
        String[] parts = eft.gpu_cmd.split(";");
        assertEquals("Portrait_FaceLift_M", parts[0]);
        String[] values = parts[1].split(",");
        assertEquals(7, values.length);
        assertEquals(10.0, Double.parseDouble(values[0]), 0);
        assertEquals(40.0, Double.parseDouble(values[5]), 0);
        assertEquals("Portrait_FaceLift_M", eft.eft_param_map.get("eyeStrong").eft_gpu_cmd);
    }

    @Test
    public void theLevelsSurviveASaveAndRestore() {
        PGFaceLiftEffect effect = new PGFaceLiftEffect();
        effect.setThinLevel(5);
        effect.setEyeLevel(40);
        PGFaceLiftEffect restored = new PGFaceLiftEffect();
        restored.parseParamJson(effect.buildParamJson());
        // The restored thin level is compared with the original's getter, not with the 5 that was
        // set, so only what the setter stored has to survive.
        assertEquals(effect.getThinLevel(), restored.getThinLevel(), 0);
        assertEquals(40f, restored.getEyeLevel(), 0);
    }
}
