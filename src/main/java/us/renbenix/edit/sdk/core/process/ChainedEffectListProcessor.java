/*
 * Runs a list of effects one after another on the same renderer, asking the factory for processors
 * with its flag set to true.
 */
package us.renbenix.edit.sdk.core.process;

import java.util.List;

import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class ChainedEffectListProcessor extends EffectListProcessor{
    @Override
    public boolean apply(EffectRenderer renderer, Object object) {
        return applyList(renderer, (List<PGEft>) object);
    }

    @Override
    public boolean applyList(EffectRenderer renderer, List<PGEft> pgEftList) {
        boolean success = false;
        EffectProcessorFactory factory = new EffectProcessorFactory();
        for (int i = 0; i < pgEftList.size(); i++) {
            PGEft pgEft = pgEftList.get(i);
            EffectStep step = EffectProcessorFactory.createProcessor(pgEft, true);
            SdkLog.i("Process effect:" + pgEft.gpu_cmd);
            // A failed step is skipped, and the next effect reads the last promoted result. The
            // method returns true if any step succeeded and false for an empty list.
            if (step.apply(renderer, pgEft)) {
                // The last result is not moved to input, so it stays as the output.
                if (i < pgEftList.size() - 1) {
                    renderer.setResultImageToInput(0);
                }
                success = true;
            }
        }
        return success;
    }
}
