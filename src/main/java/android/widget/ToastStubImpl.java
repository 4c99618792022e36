/*
 * Adds a background blur to toast views. addBlur attaches a layout listener that, on each layout,
 * calls init to reload the blend colors and blur radius from resources. It then strips the
 * background and calls setBackgroundBlur by reflection when the system property and the secure
 * setting allow it and the view is not a custom one. The context, blend array and radius are
 * static and shared by every instance, so the last init wins.
 */
package android.widget;

import android.content.Context;
import android.miui.R;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastStubImpl implements ToastStub {

    private int integer_fir_color;
    private int color_fir_color;
    private int integer_sec_color;
    private int color_sec_color;

    public void addBlur(View view, WeakReference<Context> context, boolean mCustomizeView) {
        if (view != null) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                public void onLayoutChange(final View v,
                           int left,
                           int top,
                           int right,
                           int bottom,
                           int oldLeft,
                           int oldTop,
                           int oldRight,
                           int oldBottom) {
                    // init runs on every layout pass before any early return, so resources are
                    // reread each time; when the caller's weak context has been cleared, the
                    // view's own context is used instead.
                    boolean change = init(context.get() != null ? context.get() : v.getContext());
                    // Blur is applied again when the blend resources changed, even if the view is already visible
                    if (mContext.get() == null || (v.isVisibleToUser() && !change)) return;

                    if (!BACKGROUND_BLUR_SUPPORTED) {
                        return;
                    }

                    // The secure setting defaults to 0 when absent, so blur stays off unless it is
                    // set to exactly 1.
                    if (!mCustomizeView
                            && Settings.Secure.getInt(mContext.get().getContentResolver(),
                                "background_blur_enable", 0) == 1) {
                        try {
                            // The background is cleared before the method lookup, so if
                            // setBackgroundBlur is missing the view is left with no background at
                            // all.
                            v.setBackground(null);
                            Method setBackgroundBlur = v.getClass().getMethod(
                                    "setBackgroundBlur",
                                    new Class[] { int.class, float[].class, int[][].class });
                            // The arguments are the cached radius in pixels, the four values of
                            // TOAST_RADIUS and the two-row blend array built by init.
                            setBackgroundBlur.invoke(v, miui_toast_blurradius, TOAST_RADIUS,
                                    blendModes);
                        } catch (InvocationTargetException |
                                 IllegalAccessException |
                                 NoSuchMethodException e) {
                            // Failures are only printed; the listener stays attached, so the next
                            // layout tries again.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private boolean init(Context context) {
        boolean change = false;
        mContext = new WeakReference<Context>(context);
        // Each of the four values is compared with the last one this instance saw; the fields
        // start at 0, so the first call reports a change unless every value is 0.
        int temp_integer_fir_color = mContext.get().getResources().getInteger(
                R.integer.miui_toast_blendmodes_fir_color);
        if (temp_integer_fir_color != integer_fir_color) {
            change = true;
            integer_fir_color = temp_integer_fir_color;
        }
        int temp_color_fir_color = mContext.get().getResources().getColor(
                R.color.miui_toast_blendmodes_fir_color);
        if (temp_color_fir_color != color_fir_color) {
            change = true;
            color_fir_color = temp_color_fir_color;
        }
        int temp_integer_sec_color = mContext.get().getResources().getInteger(
                R.integer.miui_toast_blendmodes_sec_color);
        if (temp_integer_sec_color != integer_sec_color) {
            change = true;
            integer_sec_color = temp_integer_sec_color;
        }
        int temp_color_sec_color = mContext.get().getResources().getColor(
                R.color.miui_toast_blendmodes_sec_color);
        if (temp_color_sec_color != color_sec_color) {
            change = true;
            color_sec_color = temp_color_sec_color;
        }
        blendModes = new int[][] {
            { integer_fir_color, color_fir_color}, { integer_sec_color, color_sec_color}
        };

        // 0 marks the radius as not yet loaded, so it is read once and then kept even when
        // resources change later.
        if (miui_toast_blurradius == 0) {
            miui_toast_blurradius = mContext.get().getResources().getDimensionPixelSize(
                    R.dimen.miui_toast_blurradius);
        }

        return change;
    }

    static WeakReference<Context> mContext = null;

    static final Boolean BACKGROUND_BLUR_SUPPORTED = SystemProperties.getBoolean("persist.sys.background_blur_supported", false);

    static final float[] TOAST_RADIUS = {
        50, 50, 50, 50
    };

    // BlendMode
    static int[][] blendModes = null;

    static int miui_toast_blurradius = 0;

}
