/*
 * Reaches hidden members of android.graphics.Typeface by reflection. Methods and fields are looked
 * up once during class initialization and made accessible; a failed lookup logs a warning and
 * leaves the handle null. The public methods use these handles to wrap native typeface handles,
 * derive exact weight and italic variants, and replace DEFAULT, DEFAULT_BOLD and the styled
 * sDefaults array, tagging each replacement with the sans-serif system family name. Failures,
 * including calls through a null handle, are caught and logged, and the method then returns null
 * or does nothing.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TypefaceReflectionHelper {
    private static final String TAG = "TypefaceReflectionHelper";

    /**
     * Resolved on the first newTypeface call rather than during class initialization, then reused.
     */
    private static Constructor<Typeface> sTypefaceConstructor = null;
    private static Method sSetDefault = getDeclaredMethod("setDefault", new Class[]{Typeface.class});
    private static Method sNativeForceSetStaticFinalField = getDeclaredMethod("nativeForceSetStaticFinalField", new Class[]{String.class, Typeface.class});
    /**
     * Arguments are the native handle, the exact weight and the italic flag; the result is a new
     * native handle.
     */
    private static Method sNativeCreateFromTypefaceWithExactStyle = getDeclaredMethod("nativeCreateFromTypefaceWithExactStyle", new Class[]{Long.TYPE, Integer.TYPE, Boolean.TYPE});
    private static Field sDefaultStyles = getTypefaceField("sDefaults");
    /**
     * Serves only as a presence check: setFamilyName and getFamilyName touch the member directly
     * once this lookup has succeeded.
     */
    private static Field familyName = getTypefaceField("familyName");
    private static Field systemFontFamilyName = getTypefaceField("mSystemFontFamilyName");

    private static Method getDeclaredMethod(String name, Class<?>[] params) {
        try {
            Method declaredMethod = Typeface.class.getDeclaredMethod(name, params);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.getDeclaredMethod(" + name + ") failed", e);
            return null;
        }
    }

    private static Field getTypefaceField(String name) {
        try {
            Field declaredField = Typeface.class.getDeclaredField(name);
            declaredField.setAccessible(true);
            return declaredField;
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.getTypefaceField(" + name + ") failed", e);
            return null;
        }
    }

    public static Typeface newTypeface(long nativeInstance) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.newTypeface");
        try {
            if (sTypefaceConstructor == null) {
                sTypefaceConstructor = Typeface.class.getDeclaredConstructor(Long.TYPE);
                sTypefaceConstructor.setAccessible(true);
            }
            // Wraps an existing native handle in a Typeface object through its private long
            // constructor.
            return sTypefaceConstructor.newInstance(nativeInstance);
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.newTypeface failed", e);
            return null;
        } finally {
            Trace.traceEnd(2L);
        }
    }

    public static void setDefault(Typeface typeface) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.setDefault");
        try {
            // The family name is set before publication. The final DEFAULT field is then
            // overwritten natively, and setDefault is also invoked. A family-name failure is only
            // logged, so publishing still proceeds.
            setSystemFontFamilyName(typeface, "sans-serif");
            sNativeForceSetStaticFinalField.invoke(null, "DEFAULT", typeface);
            sSetDefault.invoke(null, typeface);
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.setDefault failed", e);
        } finally {
            Trace.traceEnd(2L);
        }
    }

    /**
     * Expects at least four entries indexed by style: 0 regular, 1 bold, 2 italic, 3 bold italic.
     * A shorter array throws partway through the loop after earlier entries were already tagged,
     * and is logged. sDefaults stores this same array reference.
     */
    public static void updateDefaultWithStyle(Typeface[] typefaces) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.updateDefaultWithStyle");
        try {
            for (int i = 0; i <= 3; i++) {
                setSystemFontFamilyName(typefaces[i], "sans-serif");
            }
            sNativeForceSetStaticFinalField.invoke(null, "DEFAULT_BOLD", typefaces[1]);
            sDefaultStyles.set(null, typefaces);
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.updateDefaultWithStyle failed", e);
        } finally {
            Trace.traceEnd(2L);
        }
    }

    public static Typeface createWeightStyle(Typeface baseFont, int scaleWght, boolean isItalic) {
        Trace.traceBegin(2L, "TypefaceReflectionHelper.createWeightStyle");
        try {
            // A null baseFont or a missing native method throws here, and the method returns null.
            return newTypeface((Long) sNativeCreateFromTypefaceWithExactStyle.invoke(null, baseFont.native_instance, scaleWght, isItalic));
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.createTypeface failed", e);
            return null;
        } finally {
            Trace.traceEnd(2L);
        }
    }

    public static void setFamilyName(Typeface typeface, String[] fontNames) {
        // Does nothing when the typeface is null or when the familyName field was not found.
        if (typeface == null || familyName == null) {
            return;
        }
        typeface.familyName = fontNames;
    }

    public static String[] getFamilyName(Typeface typeface) {
        if (typeface == null || familyName == null) {
            return null;
        }
        return typeface.familyName;
    }

    /**
     * Has no null guard; if the field lookup failed, the resulting exception is logged and
     * swallowed.
     */
    public static void setSystemFontFamilyName(Typeface typeface, String name) {
        try {
            systemFontFamilyName.set(typeface, name);
        } catch (Exception e) {
            Log.w(TAG, "TypefaceReflectionHelper.setSystemFontFamilyName failed", e);
        }
    }
}
