package android.graphics;

/**
 * Stand-in for the vendor framework's reflection proxy of android.graphics.Typeface (vendor framework, which
 * can't be had): the family-name field that the vendor adds to Typeface, reached by reflection (absent from the
 * stock Typeface, so a write fails there).
 */
final class TypefaceProxy {
    static final PaintProxy.Field familyName = new PaintProxy.Field(Typeface.class, "familyName");

    private TypefaceProxy() {
    }
}
