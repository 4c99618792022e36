/*
 * Enables a bitmap downscale optimization for each process. A system property gates the whole
 * feature, and initDownscaleOpt turns it on only for a package listed in a comma-separated
 * Settings value; isolated processes are skipped. isNotNeedDownscale reports true only while the
 * flag is on and the source density is at most 480.
 */
package android.graphics;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Slog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageDecoderImpl implements ImageDecoderStub {
    private static final int DENSITY_XXHIGH = 480;
    private static final String TAG = "ImageDecoderImpl";
    private final boolean mEnable = SystemProperties.getBoolean("persist.sys.bitmap_scale_opt_enable", false);
    private AtomicBoolean mEnableDownscaleOpt = new AtomicBoolean(false);

    @Override
    public void initDownscaleOpt(Context context, String packageName) {
        if (!this.mEnable || android.os.Process.isIsolated()) {
            return;
        }
        String pkgs = Settings.System.getString(context.getContentResolver(), "bitmap_scale_opt_pkg_list");
        if (!TextUtils.isEmpty(pkgs)) {
            // Splits on commas without trimming, so an entry with surrounding spaces does not
            // equal the package name.
            List<String> pkgList = Arrays.asList(pkgs.split(","));
            if (pkgList.contains(packageName)) {
                this.mEnableDownscaleOpt.set(true);
                Slog.d("ImageDecoderImpl", "enable downscale opt");
            }
        }
    }

    public void stopDownscaleOpt() {
        // Only flips a true flag to false; calling it when the flag is already off does nothing.
        this.mEnableDownscaleOpt.compareAndSet(true, false);
    }

    public Boolean isNotNeedDownscale(int srcDensity) {
        // Example: with the flag on, density 480 gives true and 640 gives false; with the flag
        // off, every density gives false.
        return Boolean.valueOf(this.mEnableDownscaleOpt.get() && srcDensity <= 480);
    }
}
