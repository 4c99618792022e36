/*
 * Maps an effect description to the EffectStep that renders it: a single PGEft by its package key,
 * or a List to a list processor chosen by isHd.
 */
package us.renbenix.edit.sdk.core.process;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;

public class EffectProcessorFactory {
    public static EffectStep createProcessor(Object object, boolean isHd) {
        if (object instanceof PGEft) {
            PGEft pgEft = (PGEft) object;
            // A null or unmatched key, and the key "Crop", get SingleEffectProcessor. For both
            // tilt-shift keys the isHd flag yields the same class.
            if ((pgEft.eft_pkg_key != null) && (pgEft.eft_pkg_key.equals("TiltShift_All"))) {
                return isHd ? new TiltShiftCircleProcessor() : new TiltShiftCircleProcessor();
            } else if ((pgEft.eft_pkg_key != null) && (pgEft.eft_pkg_key.equals("TiltShift_Line"))) {
                return isHd ? new TiltShiftLineProcessor() : new TiltShiftLineProcessor();
            } else if ((pgEft.eft_pkg_key != null) && (pgEft.eft_pkg_key.equals("WaterMark"))) {
                return new WaterMarkStrategy();
            } else if ((pgEft.eft_pkg_key != null) && (pgEft.eft_pkg_key.equals("Crop"))) {
                return new SingleEffectProcessor();
            } else {
                return new SingleEffectProcessor();
            }
        } else if (object instanceof List) {
            return isHd ? new ChainedEffectListProcessor() : new EffectListProcessor();
        }
        // Any other type, including null, returns null, so callers must check the result before
        // calling apply.
        return null;
    }
}
