package us.renbenix.edit.sdk.core.input;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;

/**
 * Uniform input image interface
 *
 */
public interface ImageInput {

    /**
     * Set image input
     *
     * @param methodEntity The render method entity
     * @param data         The image data
     * @param bundle       The bundle contains some image parameters.
     * @return true if this operation succeed, otherwise return false.
     */
    boolean setInput(PGRendererMethod methodEntity, Object data, Bundle bundle);

}
