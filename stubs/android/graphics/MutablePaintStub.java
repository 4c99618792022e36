package android.graphics;

/**
 * Stand-in for the host framework's stub MutablePaintStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MutablePaintStub {
    protected Typeface mShowTypeface;
    public void checkMiuiFont(Paint paint, Typeface typeface) {}
    public Typeface getTypeface(Paint paint) { return null; }
    public Typeface setTypeface(Paint paint, Typeface typeface) { return null; }
    public void useMiuiVarFont(Paint paint, Typeface typeface) {}
}
