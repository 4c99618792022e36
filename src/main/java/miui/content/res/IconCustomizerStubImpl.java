/*
 * Implements IconCustomizerStub by forwarding each argument unchanged to the matching static
 * method of IconCustomizer and returning its result; it keeps no state of its own. The three
 * hdpiIconSizeToCurrent overloads differ only in numeric type, each staying in its own type from
 * argument to result.
 */
package miui.content.res;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class IconCustomizerStubImpl extends IconCustomizerStub {
    IconCustomizerStubImpl() {
    }

    @Override // miui.content.res.IconCustomizerStub
    public int hdpiIconSizeToCurrent(int iconDimension) {
        return IconCustomizer.hdpiIconSizeToCurrent(iconDimension);
    }

    @Override // miui.content.res.IconCustomizerStub
    public float hdpiIconSizeToCurrent(float iconDimension) {
        return IconCustomizer.hdpiIconSizeToCurrent(iconDimension);
    }

    @Override // miui.content.res.IconCustomizerStub
    public double hdpiIconSizeToCurrent(double iconDimension) {
        return IconCustomizer.hdpiIconSizeToCurrent(iconDimension);
    }

    @Override // miui.content.res.IconCustomizerStub
    public Bitmap getRawIcon(String name) {
        return IconCustomizer.getRawIcon(name);
    }

    @Override // miui.content.res.IconCustomizerStub
    public BitmapDrawable generateIconStyleDrawable(Drawable icon) {
        return IconCustomizer.generateIconStyleDrawable(icon);
    }
}
