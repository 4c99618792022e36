/*
 * Carries everything one edit task needs. In rendererAction it sets the input, applies the effects
 * and converts the result in that order, stopping at the first step that fails. Each of these
 * three outcomes reaches the optional callback with a RESULT code. The renderer passes itself to
 * the setter, the processor and the converter so they can work on it.
 */
package us.renbenix.edit.sdk.core.render;

import android.os.Bundle;

import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.callback.EditCallback;
import us.renbenix.edit.sdk.core.input.ImageInput;
import us.renbenix.edit.sdk.core.input.InputFactory;
import us.renbenix.edit.sdk.core.output.ConverterFactory;
import us.renbenix.edit.sdk.core.output.ResultConverter;
import us.renbenix.edit.sdk.core.process.EffectProcessorFactory;
import us.renbenix.edit.sdk.core.process.EffectStep;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * One edit task on the render thread: sets the input image through the setter that its type selects,
 * runs the effect list through the processors, converts the made image to the output's form and
 * reports to the callback.
 */
public class EffectRenderer extends PGRendererMethod {
    /**
     * These are the codes given to the callback: only RESULT_OK comes with the converter's output,
     * and the failure codes come with null.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_INPUT_FAILED = 1;
    public static final int RESULT_EFFECT_FAILED = 2;

    private final Object input;
    private final Bundle inputParams;
    private final ImageInput inputSetter;
    private final Object output;
    private final Bundle outputParams;
    private final List effects;
    private final boolean hd;
    private final EditCallback callback;

    public EffectRenderer(Object input, Bundle inputParams, Object output, Bundle outputParams,
                          List effects, boolean hd, EditCallback callback) {
        this.input = input;
        this.inputParams = inputParams;
        // The setter is chosen once here from the input object's type and reused when
        // rendererAction runs.
        this.inputSetter = InputFactory.create(input);
        this.output = output;
        this.outputParams = outputParams;
        this.effects = effects;
        this.hd = hd;
        this.callback = callback;
    }

    public ImageInput getInputSetter() {
        return inputSetter;
    }

    public Object getInput() {
        return input;
    }

    public Bundle getInputParams() {
        return inputParams;
    }

    @Override
    public void rendererAction() {
        // The input has to be set before the effects run; if setting it fails, no processor is
        // made.
        if (!inputSetter.setInput(this, input, inputParams)) {
            SdkLog.e("Set input image failed");
            complete(RESULT_INPUT_FAILED, null);
            return;
        }
        // The processor is chosen from the effect list and the hd flag.
        EffectStep step = EffectProcessorFactory.createProcessor(effects, hd);
        if (!step.apply(this, effects)) {
            SdkLog.e("Process effects failed");
            complete(RESULT_EFFECT_FAILED, null);
            return;
        }
        ResultConverter converter = ConverterFactory.create(output);
        complete(RESULT_OK, converter.convert(this, output, outputParams));
    }

    private void complete(int result, Object msg) {
        // Without a callback, the result code and output are dropped.
        if (callback != null) {
            callback.onComplete(result, msg);
        }
    }
}
