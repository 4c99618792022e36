package us.renbenix.edit.sdk.core.task;

import android.os.Bundle;

import java.util.List;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.edit.sdk.core.callback.EditCallback;
import us.renbenix.edit.sdk.core.render.EffectRenderer;

/**
 * Collects an edit task (input and its parameters, output and its parameters, callback) and runs it
 * with a list of PGEft on a renderer: off screen on the SDK's render thread for make and preview
 * (each step built for full resolution), or on the GL view for render.
 */
public class EditTaskBuilder {
    private EditCallback callback;
    private Object input;
    private Bundle inputParams;
    private Object output;
    private Bundle outputParams;

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    public void setInput(Object input, Bundle params) {
        this.input = input;
        this.inputParams = params;
    }

    public void setOutput(Object output, Bundle params) {
        this.output = output;
        this.outputParams = params;
    }

    public void execute(PGImageSDK sdk, List effects) {
        sdk.renderAction(build(effects, true));
    }

    public void execute(PGGLSurfaceView view, List effects) {
        view.renderAction(build(effects, false));
    }

    private EffectRenderer build(List effects, boolean hd) {
        return new EffectRenderer(input, inputParams, output, outputParams, effects, hd, callback);
    }
}
