package com.miui.gallery.ui.photoPage.hdr;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceControl;
import android.view.View;
import android.view.Window;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miuix.core.util.SystemProperties;

/**
 * Static helpers that reach vendor HDR methods on views, windows and SurfaceControl.Transaction by
 * reflection, so the calls compile against the plain SDK and a device without them just logs the
 * failure. The view helpers enable the dimmer, set dim and bright regions with optional corner
 * values, pad the HDR area and drive forced HDR. The other helpers parse an HdrMessage from a
 * photo description, send a one-way display request through a binder, and reset a window's HDR
 * color mode. Two static fields are shared: the cached XDR support answer, and a transaction
 * created on first use and reused for every brightness ratio.
 */
public class HdrUtils {

    private static final String TAG = "HDR=Utils::";

    /**
     * Null until isXdrSupport first runs; after that, the answer is fixed for the life of the
     * process.
     */
    public static Boolean sIsXdrSupported;

    public static SurfaceControl.Transaction sGlobalTransaction;

    public static void setHdrBrightRegion(View view, boolean enable) {
        if (view == null) {
            return;
        }
        try {
            // The enable flag only reaches enableHdrDimmer, which catches its own failure, so the
            // next call still runs; setHdrBrightRegion is then invoked with true either way.
            enableHdrBrightRegion(view, enable);
            Method setBrightRegionMethod = view.getClass().getMethod("setHdrBrightRegion", boolean.class);
            setBrightRegionMethod.invoke(view, true);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "setHdrBrightRegion: ", e);
        }
    }

    public static void setHdrImageViewPadding(View view, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        if (view == null) {
            return;
        }
        try {
            Method setHdrViewPaddingMethod = view.getClass().getMethod("setHdrImagePadding",
                    float.class, float.class, float.class, float.class);
            // Each negative padding is clamped to 0 on its own, for example (-4, 10, 3, -1)
            // becomes (0, 10, 3, 0).
            setHdrViewPaddingMethod.invoke(view, paddingLeft < 0 ? 0 : paddingLeft, paddingTop < 0 ? 0 : paddingTop,
                    paddingRight < 0 ? 0 : paddingRight, paddingBottom < 0 ? 0 : paddingBottom);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "setHdrBrightRegion: ", e);
        }
    }

    public static void setHdrViewPadding(View view, float paddingX, float paddingY) {
        if (view == null) {
            return;
        }
        try {
            Method setHdrViewPaddingMethod = view.getClass().getMethod("setHdrViewPadding",
                    float.class, float.class, float.class, float.class);
            // The view method takes four values. After clamping, paddingX is sent as the first and
            // third and paddingY as the second and fourth, so (-2, 8) becomes (0, 8, 0, 8).
            setHdrViewPaddingMethod.invoke(view, paddingX < 0 ? 0 : paddingX, paddingY < 0 ? 0 : paddingY,
                    paddingX < 0 ? 0 : paddingX, paddingY < 0 ? 0 : paddingY);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "setHdrBrightRegion: ", e);
        }
    }

    public static void enableHdrBrightRegion(View view, boolean enable) {
        if (view == null) {
            return;
        }
        try {
            Method setBrightRegionMethod = view.getClass().getMethod("enableHdrDimmer", boolean.class);
            setBrightRegionMethod.invoke(view, enable);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "setHdrBrightRegion: ", e);
        }
    }


    /**
     * method both can set dim region to adapt interruptive animation of volume bar or other animation
     */
    public static void setHdrDimRegion(View view, RectF rect, boolean enable) {
        if (view == null) {
            return;
        }
        try {
            // The dimmer is switched first. If the view lacks enableHdrDimmer, the exception skips
            // the region call as well.
            Method setHdrDimsionsMethod = view.getClass().getMethod("enableHdrDimmer", boolean.class);
            setHdrDimsionsMethod.invoke(view, enable);
            Method setHdrDimRegionMethod = view.getClass().getMethod("setHdrDimRegion", RectF.class);
            setHdrDimRegionMethod.invoke(view, rect);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "setHdrDimRegion: ", e);
        }
    }

    /**
     * method both can set dim region to adapt interruptive animation of volume bar or other animation
     */
    public static void setHdrDimRegion(View view, RectF rect, boolean enable, float left, float right) {
        if (view == null) {
            return;
        }
        try {
            Method setHdrDimsionsMethod = view.getClass().getMethod("enableHdrDimmer", boolean.class);
            setHdrDimsionsMethod.invoke(view, enable);
            Method setHdrDimRegionMethod = view.getClass().getMethod("setHdrDimRegion", RectF.class,
                    float.class, float.class, float.class, float.class);
            // left fills the first two corner values and right the last two, so left 12 with right
            // 0 gives (12, 12, 0, 0).
            setHdrDimRegionMethod.invoke(view, rect, left, left, right, right);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "setHdrDimRegion: ", e);
        }
    }

    public static void getGlobalVisibleRectF(View view, RectF rectF, PointF offset) {
        // There is no null check: a null view throws inside the try and is only logged, leaving
        // rectF and offset unchanged.
        try {
            Method getGlobalVisibleRectFMethod = view.getClass().getMethod("getGlobalVisibleRectF", RectF.class, PointF.class);
            getGlobalVisibleRectFMethod.invoke(view, rectF, offset);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "getGlobalVisibleRectF: ", e);
        }
    }

    public static void setWholeDisplayEnable(boolean enable, IBinder displayBinder, Binder binder) {
        // Does nothing unless both binders are present. The request carries the interface token,
        // then the caller's binder, then the flag.
        if (displayBinder == null || binder == null) {
            return;
        }
        DefaultLogger.w(TAG, "setWholeDisplayEnable: %b", enable);
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        parcel.writeInterfaceToken("android.view.android.hardware.display.IDisplayManager");
        parcel.writeStrongBinder(binder);
        parcel.writeBoolean(enable);
        try{
            // The one-way call does not wait and reply stays empty; both
            // parcels are recycled in finally either way.
            displayBinder.transact(0xFFFFF9, parcel, reply, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            DefaultLogger.e(TAG, "Failed to increase screen brightness...", e);
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    public static HdrMessage getHdrMessage(String description) {
        // Reads the water mask part of a description in one of two forms. JSON containing paddingX
        // is deserialized into a full message; anything else is read as a bare height, so "1200"
        // gives a message with mask height 1200 and all other fields 0.
        if (TextUtils.isEmpty(description)) {
            return null;
        }
        String maskDescription = CloudUtils.getWaterMaskFromDescription(description);
        //防止和 水印同时存在的情况下，高度获取一直为0
        if (!TextUtils.isEmpty(maskDescription) && maskDescription.contains("paddingX")){
            try {
                return GsonUtils.fromJson(maskDescription, HdrMessage.class);
            } catch (Exception e) {
                DefaultLogger.e(TAG, e);
                return null;
            }
        } else {
            try {
                // A missing or non-numeric value throws NumberFormatException, which is logged,
                // and the method returns null.
                int height = Integer.parseInt(maskDescription);
                HdrMessage bean = new HdrMessage();
                bean.setMaskHeight(height);
                return bean;
            } catch (Exception e) {
                DefaultLogger.e(TAG, e);
            }
        }
        return null;
    }

    public static void setHdrBrightRatio(View view, float ratio) {
        if (view == null) {
            return;
        }
        try {
            // Goes from the view to its root's SurfaceControl. If there is no root yet, or the
            // result is not a SurfaceControl, nothing is sent.
            Method getViewRootImplMethod = view.getClass().getMethod("getViewRootImpl");
            Object viewRootImpl = getViewRootImplMethod.invoke(view);
            if (viewRootImpl != null) {
                Method getSurfaceControlMethod = viewRootImpl.getClass().getMethod("getSurfaceControl");
                Object surfaceControl = getSurfaceControlMethod.invoke(viewRootImpl);
                if (surfaceControl instanceof SurfaceControl) {
                    // Created once and then reused. apply() is called on every use, so no ratio is
                    // left pending.
                    if (sGlobalTransaction == null) {
                        sGlobalTransaction = new SurfaceControl.Transaction();
                    }
                    Method setStyleMethod = sGlobalTransaction.getClass().
                            getMethod("setHdrDimmerRatio", SurfaceControl.class, float.class);
                    setStyleMethod.invoke(sGlobalTransaction, (SurfaceControl)surfaceControl, ratio);
                    sGlobalTransaction.apply();
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Only reflection failures are caught here, unlike the other helpers, which catch
            // every Exception.
            DefaultLogger.e(TAG, "setHdrBrightRatio: ", e);
        }
    }

    /**
     * Forced HDR of a view (the vendor view's setForceHdr), reached by reflection like the other view hooks; a view
     * without it logs and shows as before.
     */
    public static void setForceHdr(View view, boolean enable) {
        invokeViewHook(view, "setForceHdr", new Class<?>[]{boolean.class}, enable);
    }

    /** The brightness headroom of a view's forced HDR (the vendor view's setForceHdrHeadroom). */
    public static void setForceHdrHeadroom(View view, float headroom) {
        invokeViewHook(view, "setForceHdrHeadroom", new Class<?>[]{float.class}, headroom);
    }

    /** The image's bounds in the drawable and the inner bounds (without a water mask) that forced HDR brightens. */
    public static void setForceHdrImageBounds(View view, RectF outerBounds, RectF innerBounds) {
        invokeViewHook(view, "setForceHdrImageBounds", new Class<?>[]{RectF.class, RectF.class}, outerBounds, innerBounds);
    }

    /** How far forced HDR is mixed in (0 to 1), following a slip. */
    public static void setForceHdrMixRatio(View view, float ratio) {
        invokeViewHook(view, "setForceHdrMixRatio", new Class<?>[]{float.class}, ratio);
    }

    private static void invokeViewHook(View view, String name, Class<?>[] types, Object... args) {
        if (view == null) {
            return;
        }
        try {
            // getMethod matches public methods, inherited ones included, by exact parameter types,
            // so a boolean hook needs boolean.class and not Boolean.class. invoke unboxes the
            // varargs back to primitives.
            Method method = view.getClass().getMethod(name, types);
            method.invoke(view, args);
        } catch (Exception e) {
            // Failures are logged under the hook name, and the view keeps its previous state.
            DefaultLogger.e(TAG, name + ": ", e);
        }
    }

    public static void setGainMapGammaEnable(Window window) {
        try {
            // A null window, or one without the method, throws and is dropped silently. The flag
            // is always set to true.
            Method setStyleMethod = window.getClass().getMethod("setGainmapGamma2dot2", boolean.class);
            setStyleMethod.invoke(window, true);
        } catch (Exception exception) {
            //ignore for normal device
        }
    }

    /*
     * 使用 SystemProperties 读取 XDR 版本，结果缓存
     */
    public static boolean isXdrSupport() {
        if (sIsXdrSupported != null) {
            return sIsXdrSupported;
        }
        // Below API level 34 the property is never read, and support is cached as false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            sIsXdrSupported = false;
            return false;
        }
        String xdrVersionPropValue = "";
        try {
            xdrVersionPropValue = SystemProperties.get("persist.vendor.XDRVersion", "");
        } catch (Exception e) {
            DefaultLogger.e(TAG, "get XDR version: ", e);
        }
        DefaultLogger.w(TAG, "isXdrSupport xdrVersionPropValue: " + xdrVersionPropValue);
        // Only the exact value "2.0" counts. "2.1", an empty value or a failed read all give
        // false, and that answer is cached.
        sIsXdrSupported = TextUtils.equals("2.0", xdrVersionPropValue);
        return sIsXdrSupported;
    }

    public static void closeHdrColorMode(Activity activity) {
        if (activity == null) {
            return;
        }
        // Acts only when HdrManager reports XDR enabled and the window is currently in HDR color
        // mode; in that case it switches the window back to the default mode.
        if (!HdrManager.getInstance().isXdrEnable()) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null && window.getColorMode() == ActivityInfo.COLOR_MODE_HDR) {
            DefaultLogger.i(TAG, " closeHdrColorMode ");
            window.setColorMode(ActivityInfo.COLOR_MODE_DEFAULT);
        }
    }
}
