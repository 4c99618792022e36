/*
 * Gathers device facts into a lazily created singleton and derives screen geometry from them. init
 * must run first: it stores the application context in the static mContext, then fills the build
 * fields and screen sizes, which otherwise stay 0 or null. Static helpers go through getInstance()
 * and add navigation and status bar heights to the cached width or height according to the current
 * rotation, while isTablet caches the real display size on its first call.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import miuix.autodensity.DensityConfigManager;

public class DeviceUtils {
    /**
     * Zero until isTablet first runs, then 600 dp expressed in pixels, e.g. 600 × 2.75 = 1650.
     */
    public static float PAD_THRESHOLD = 0.0f;
    private static final String TAG = "DeviceUtils";
    /**
     * Read by getNavigationBarHeight and getFixedNavigationHeight; the latter returns 0 while it
     * is null.
     */
    public static Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    public static volatile DeviceUtils mInstance;
    public static Point sScreenRealSize;
    public int androidSDK;
    public int navigationBarHeight;
    public String phoneBoard;
    public String phoneBrand;
    public String phoneCPU_ABT;
    public String phoneDevice;
    public String phoneDisplay;
    public String phoneFingerprint;
    public String phoneHost;
    public String phoneID;
    public String phoneManufacturer;
    public String phoneModel;
    public String phoneProduct;
    public String phoneTags;
    public long phoneTime;
    public String phoneType;
    public String phoneUser;
    public String phoneVersion;
    public float screenDensity;
    public int screenHeightPixels;
    /**
     * Resource metrics give the area reported to the app; the screenReal fields come from
     * getRealMetrics and cover the whole display.
     */
    public DisplayMetrics screenMetrics;
    public int screenRealHeightPixels;
    public int screenRealWidthPixels;
    public float screenScaledDensity;
    public int screenWidthPixels;

    public static DeviceUtils getInstance() {
        if (mInstance == null) {
            synchronized (DeviceUtils.class) {
                // This second null check, inside the lock, stops two threads that both saw null
                // from creating two instances.
                if (mInstance == null) {
                    mInstance = new DeviceUtils();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // A null context leaves every field unchanged.
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        initAndroid();
        initPhone();
        initScreen(context);
    }

    public void initScreen(Context context) {
        // Needs nothing from initAndroid or initPhone, so it can be re-run alone to refresh the
        // cached sizes.
        mContext = context.getApplicationContext();
        this.screenMetrics = context.getResources().getDisplayMetrics();
        this.screenDensity = this.screenMetrics.density;
        this.screenScaledDensity = this.screenMetrics.scaledDensity;
        this.screenWidthPixels = this.screenMetrics.widthPixels;
        this.screenHeightPixels = this.screenMetrics.heightPixels;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealMetrics(metrics);
        this.screenRealWidthPixels = metrics.widthPixels;
        this.screenRealHeightPixels = metrics.heightPixels;
        VideoLogUtils.i(TAG, "initScreen: " + this.screenMetrics);
    }

    public final void initAndroid() {
        this.androidSDK = Build.VERSION.SDK_INT;
    }

    public final void initPhone() {
        this.phoneBoard = Build.BOARD;
        this.phoneBrand = Build.BRAND;
        this.phoneCPU_ABT = Build.CPU_ABI;
        this.phoneDevice = Build.DEVICE;
        this.phoneDisplay = Build.DISPLAY;
        this.phoneFingerprint = Build.FINGERPRINT;
        this.phoneHost = Build.HOST;
        this.phoneID = Build.ID;
        this.phoneManufacturer = Build.MANUFACTURER;
        this.phoneModel = Build.MODEL;
        this.phoneVersion = Build.VERSION.RELEASE;
        this.phoneProduct = Build.PRODUCT;
        this.phoneTags = Build.TAGS;
        this.phoneTime = Build.TIME;
        this.phoneType = Build.TYPE;
        this.phoneUser = Build.USER;
    }

    public int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 when the dimen is absent, which sends the lookup to the
        // reflection fallback; a null context gives 0 above.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return getCommonStatusBarHeight(context);
    }

    // Reads the status bar height from the internal dimen resource via reflection
    public final int getCommonStatusBarHeight(Context context) {
        int dimensionPixelSize;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object instance = cls.newInstance();
            // The static field holds the resource id, turned into an int through its string form
            // before the pixel size is read.
            dimensionPixelSize = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(instance).toString()));
        } catch (Exception e) {
            // Any exception along the way is logged and reported as a height of 0.
            VideoLogUtils.catchException(TAG, e);
            dimensionPixelSize = 0;
        }
        return dimensionPixelSize;
    }

    public int getScreenWidthPixels() {
        return this.screenWidthPixels;
    }

    public int getScreenHeightPixels() {
        VideoLogUtils.d(TAG, "getScreenHeightPixels: " + this.screenHeightPixels);
        return this.screenHeightPixels;
    }

    public int getNavigationBarHeight() {
        // Recomputed on each call from the context that init stored.
        this.navigationBarHeight = getNavigationHeight(mContext);
        return this.navigationBarHeight;
    }

    public static int getNavigationHeight(Context context) {
        if (!NavigationUtils.haveNavigation(context)) {
            VideoLogUtils.d(TAG, "\u9ad8\u5ea6\uff1a result");
            return 0;
        }
        int identifier = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        VideoLogUtils.d(TAG, "\u9ad8\u5ea6\uff1a" + context.getResources().getDimensionPixelSize(identifier));
        return context.getResources().getDimensionPixelSize(identifier);
    }

    public static boolean isNotchScreen() {
        // Only the exact property value 1 counts, and the default 0 makes a missing property read
        // as false.
        return WLReflect.getSystemPropertiesInt("ro.miui.notch", 0) == 1;
    }

    public int getScreenRotation(Context context) {
        if (context == null) {
            return 0;
        }
        // Rotation constants 1, 2 and 3 map to 90, 180 and 270 degrees; 0 and any other value give
        // 0, as does a null context.
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        if (rotation != 1) {
            if (rotation != 2) {
                if (rotation != 3) {
                    return 0;
                }
                return 270;
            }
            return 180;
        }
        return 90;
    }

    public boolean isHorizontalScreen(Context context) {
        int screenRotation = getScreenRotation(context);
        return screenRotation == 90 || screenRotation == 270;
    }

    public static int getScreenWidthByRotation(Context context) {
        if (context == null) {
            return 0;
        }
        int screenRotation = getInstance().getScreenRotation(context);
        if (screenRotation == 90 || screenRotation == 270) {
            // Landscape adds the navigation bar, e.g. 2340 + 130 = 2470; the context only picks
            // the rotation, while the sizes are the ones cached by init.
            return getInstance().getScreenWidthPixels() + getInstance().getNavigationBarHeight();
        }
        return getInstance().getScreenWidthPixels();
    }

    public static int getScreenHeightByRotation(Context context) {
        if (context == null) {
            return 0;
        }
        int screenRotation = getInstance().getScreenRotation(context);
        // Both branches add the fixed navigation height, and only portrait or upside-down on a
        // notch device also adds the status bar, e.g. 2200 + 130 + 90 = 2420, against 2330
        // otherwise.
        if (screenRotation == 0 || screenRotation == 180) {
            if (isNotchScreen()) {
                return getInstance().getScreenHeightPixels() + getFixedNavigationHeight() + getInstance().getStatusBarHeight(context);
            }
            return getInstance().getScreenHeightPixels() + getFixedNavigationHeight();
        }
        return getInstance().getScreenHeightPixels() + getFixedNavigationHeight();
    }

    // On tablets the height is rescaled from the target density back to the origin density
    public static int getFixedNavigationHeight() {
        if (mContext == null) {
            return 0;
        }
        // An int divided by a float density stays a float, so nothing truncates before rounding:
        // 90 px at target density 3.0 is 30, times origin density 2.75 is 82.5, rounded to 83.
        // Tablet detection here is BuildV9.isTablet(), not isTablet(Context).
        return BuildV9.isTablet() ? Math.round((mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android")) / DensityConfigManager.getInstance().getTargetConfig().density) * DensityConfigManager.getInstance().getOriginConfig().density) : mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * The one-time fill happens under the class lock; later calls ignore the context, and the
     * threshold uses the system Resources density rather than the context's.
     */
    public static synchronized boolean isTablet(Context context) {
        if (sScreenRealSize == null) {
            sScreenRealSize = new Point();
            ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealSize(sScreenRealSize);
            PAD_THRESHOLD = Resources.getSystem().getDisplayMetrics().density * 600.0f;
        }
        Point point = sScreenRealSize;
        // Compares the shorter real side with the threshold: 1600×2560 at density 2.0 gives 1600 ≥
        // 1200, a tablet; 1080×2400 at 2.75 gives 1080 < 1650, not a tablet.
        return ((float) Math.min(point.x, point.y)) >= PAD_THRESHOLD;
    }
}
