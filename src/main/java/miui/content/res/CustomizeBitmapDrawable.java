/*
 * Bitmap drawable that carries the market icon config it was built from, so code holding only the
 * drawable can read that config back as a Bundle through ICustomizeIcon.
 */
package miui.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

public class CustomizeBitmapDrawable extends BitmapDrawable implements ICustomizeIcon {
    private final CustomizeIconConfig mCustomizeParams;

    public CustomizeBitmapDrawable(Resources res, Bitmap bitmap, CustomizeIconConfig customizeParams) {
        super(res, bitmap);
        mCustomizeParams = customizeParams;
    }

    /**
     * Bundle keys match the PARAMS_KEY_ constants in CustomizeIconConfig: the style id goes under
     * "iconId" and the class name under "class".
     */
    @Override // miui.content.res.ICustomizeIcon
    public Bundle getCustomizeParamsAsBundle() {
        Bundle params = new Bundle();
        params.putString("id", mCustomizeParams.getId());
        params.putInt("operateId", mCustomizeParams.getOperateId());
        params.putString("iconId", mCustomizeParams.getStyleId());
        params.putString("packageName", mCustomizeParams.getPackageName());
        params.putString("class", mCustomizeParams.getClassName());
        params.putLong("iconStartTimestamp", mCustomizeParams.getIconStartTimestamp());
        params.putLong("iconEndTimestamp", mCustomizeParams.getIconEndTimestamp());
        String deeplink = mCustomizeParams.getDeepLink();
        // Deep-link fields are added only when the link is non-null, so an empty string still adds
        // them. The icon fields above are present in every bundle.
        if (deeplink != null) {
            params.putString("delayDeepLink", deeplink);
            params.putLong("dpStartTimestamp", mCustomizeParams.getDpStartTimestamp());
            params.putLong("dpEndTimestamp", mCustomizeParams.getDpEndTimestamp());
            params.putLong("appMinVersion", mCustomizeParams.getAppMinVersion());
            params.putString("ex", mCustomizeParams.getEx());
        }
        return params;
    }
}
