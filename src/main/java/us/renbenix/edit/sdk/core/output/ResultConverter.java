/*
 * Common contract for turning a renderer method's made image into an output object.
 */
package us.renbenix.edit.sdk.core.output;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;

public interface ResultConverter {
    Object convert(PGRendererMethod pgRendererMethod, Object sourceObject, Bundle bundle);
}
