/*
 * Swaps a paint's typeface for a variable-font version when the font manager reports support. Both
 * the native typeface and the Java field are written through PaintProxy, so the two stay in step.
 * setTypeface and getTypeface both rerun the swap, while the inherited mShowTypeface keeps the
 * typeface the caller set and is what getTypeface returns.
 */
package android.graphics;

public class MutablePaintStubImpl extends MutablePaintStub {
    public void useMiuiVarFont(Paint paint, Typeface typeface) {
        if (FontManagerStub.get().isSupportMiuiFont()) {
            Typeface miuiVarFont = FontManagerStub.get().useVarFont(typeface, paint.getTextSize());
            // Compared by reference, so the native call is skipped when the result is already the
            // installed typeface.
            if (miuiVarFont != PaintProxy.mTypeface.get(paint)) {
                // A null result is passed to native code as handle 0.
                PaintProxy.nSetTypeface.invoke(paint, PaintProxy.mNativePaint.get(paint), miuiVarFont == null ? 0L : miuiVarFont.native_instance);
                PaintProxy.mTypeface.set(paint, miuiVarFont);
            }
        }
    }

    public Typeface getTypeface(Paint paint) {
        useMiuiVarFont(paint, (Typeface) PaintProxy.mTypeface.get(paint));
        return mShowTypeface;
    }

    public Typeface setTypeface(Paint paint, Typeface typeface) {
        mShowTypeface = typeface;
        useMiuiVarFont(paint, typeface);
        return typeface;
    }

    public void checkMiuiFont(Paint paint, Typeface typeface) {
        if (FontManagerStub.get().isSupportMiuiFont()) {
            Typeface checkFont = FontManagerStub.get().checkFont(typeface, paint.getTextSize());
            // Unlike useMiuiVarFont, a null result leaves the paint untouched, and so does a
            // result identical to the input.
            if (checkFont != null && typeface != checkFont) {
                PaintProxy.nSetTypeface.invoke(paint, PaintProxy.mNativePaint.get(paint), checkFont.native_instance);
                PaintProxy.mTypeface.set(paint, checkFont);
            }
        }
    }
}
