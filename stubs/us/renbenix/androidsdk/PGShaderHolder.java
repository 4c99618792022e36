// Stand-in for PGShaderHolder of the native image SDK (us.renbenix.androidsdk): hands the SDK its
// encrypted shader pack. The pack ships inside the vendor's native library, which is not to be had
// here, so there is none to hand on.
package us.renbenix.androidsdk;

import android.content.Context;

public class PGShaderHolder {
    public static byte[] getShaderFile(Context context) {
        return null;
    }
}
