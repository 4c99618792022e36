/*
 * Shared helpers with no state of their own. There are null-or-empty checks for collections, maps,
 * arrays and sparse arrays, and closers that log a failure instead of throwing. There are also a
 * package check and a keyboard opener, plus locale and night-mode queries on the current
 * configuration. A reflection call searches the class chain, and float and double compares use
 * fixed tolerances.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers used all over the app: emptiness checks, quiet closing, reflection calls and
 * locale/UI-mode questions.
 */
public class BaseMiscUtil {
    private static final String TAG = "BaseMiscUtil";

    public static boolean isValid(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValid(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static <T> boolean isValid(T[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isValid(long[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isValid(int[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isValid(SparseArray<?> array) {
        return array != null && array.size() > 0;
    }

    /**
     * Catches any Throwable, errors included, and only logs it, so the caller goes on as if the
     * close had worked.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            DefaultLogger.w(TAG, "close fail", t);
        }
    }

    /**
     * A Closeable argument binds to the Closeable overload above, because it is the more specific
     * type; this one takes other AutoCloseables.
     */
    public static void closeSilently(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            DefaultLogger.w(TAG, "close fail", t);
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so the
        // exception is the "no" answer. Flags 0 ask for no extra package data.
        try {
            GalleryApp.sGetAndroidContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showInputMethod(View view) {
        if (view == null) {
            return;
        }
        // The input method is shown for the focused view, so focus is requested first. A view that
        // can't take focus may get no keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static boolean isRTLDirection() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /** Joins the non-empty parts with the separator. */
    public static String join(CharSequence separator, CharSequence... parts) {
        // Only kept parts get a separator between them: join(", ", "a", "", null, "b") gives "a,
        // b". A null parts array gives "".
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (CharSequence part : parts) {
                if (TextUtils.isEmpty(part)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so a mode of "undefined" counts as not
        // night.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Calls the named method by reflection; returns its result, or null when it fails. */
    public static Object invokeSafely(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return null;
        }
        Class<?> cls = target.getClass();
        // getDeclaredMethod sees only methods declared on that exact class, private ones included,
        // so the search climbs superclasses until one declares it. setAccessible then lets a
        // private method be called.
        while (cls != null) {
            try {
                Method method = cls.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            } catch (Exception e) {
                DefaultLogger.w(TAG, "invoke %s fail: %s", methodName, e);
                return null;
            }
        }
        // Reached after Object, when no class in the chain declares the method with these
        // parameter types.
        DefaultLogger.w(TAG, "no method %s on %s", methodName, target.getClass().getName());
        return null;
    }

    public static String getActionStr(MotionEvent event) {
        // The masked action drops the pointer index bits, so a second finger down reads as
        // ACTION_POINTER_DOWN.
        return event == null ? "null" : MotionEvent.actionToString(event.getActionMasked());
    }

    public static boolean floatNear(float a, float b, float tolerance) {
        // Strictly less: floatNear(1f, 1.5f, 0.5f) is false.
        return Math.abs(a - b) < tolerance;
    }

    public static boolean floatEquals(float a, float b) {
        // An absolute tolerance, the same for large and small values.
        return Math.abs(a - b) < 1.0E-6f;
    }

    public static boolean doubleEquals(double a, double b) {
        return Math.abs(a - b) < 1.0E-9d;
    }
}
