/*
 * Applies each effect of a list in order, with processors chosen by the factory's false flag.
 * Before the next effect runs, a successful result is moved into input slot 0, which chains the
 * effects.
 */
package us.renbenix.edit.sdk.core.process;

import java.util.List;

import us.renbenix.edit.sdk.core.render.EffectRenderer;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class EffectListProcessor implements EffectStep{
    @Override
    public boolean apply(EffectRenderer renderer, Object object) {
        return applyList(renderer, (List<PGEft>) object);
    }

    public boolean applyList(EffectRenderer renderer, List<PGEft> pgEftList) {
        boolean success = false;
        EffectProcessorFactory factory = new EffectProcessorFactory();
        for (int i = 0; i < pgEftList.size(); i++) {
            PGEft pgEft = pgEftList.get(i);
            EffectStep step = EffectProcessorFactory.createProcessor(pgEft, false);
            SdkLog.i("Process effect:" + pgEft.gpu_cmd);
            // With three effects where the second fails, the first result is promoted and the
            // third runs on it. True is returned because at least one step succeeded.
            if (step.apply(renderer, pgEft)) {
                if (i < pgEftList.size() - 1) {
                    renderer.setResultImageToInput(0);
                }
                success = true;
            }
        }
        return success;
    }

}
