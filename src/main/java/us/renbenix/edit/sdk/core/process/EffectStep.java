/*
 * One rendering unit: apply drives the renderer with the given object and reports success.
 */
package us.renbenix.edit.sdk.core.process;

import us.renbenix.edit.sdk.core.render.EffectRenderer;

public interface EffectStep {
    boolean apply(EffectRenderer renderer,Object object);
}
