/*
 * Renderer task that tries to set one named effect. It records whether that worked as the support
 * flag in SupportPrefs, then marks the check as done.
 */
package us.renbenix.edit.sdk.core;

import android.content.Context;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.resource.prefs.SupportPrefs;

class InitEffectRenderer extends PGRendererMethod {

    final PGEditCoreAPI api;
    final Context context;

    InitEffectRenderer(PGEditCoreAPI api, Context context) {
        this.api = api;
        this.context = context;
    }

    @Override
    public void rendererAction() {

        boolean result = setEffect("Effect=LightZ_HSL");
        SupportPrefs.setSupported(context, result);
        SupportPrefs.setChecked(context);
    }
}
