package android.graphics;

/**
 * Stand-in for the host framework's stub FontManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class FontManagerStub {
    public Typeface checkFont(Typeface typeface, float fontSize) { return null; }
    public boolean isSupportMiuiFont() { return false; }
    public Typeface useVarFont(Typeface typeface, float fontSize) { return null; }
}
