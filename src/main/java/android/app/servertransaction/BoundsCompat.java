/*
 * Computes fixed-aspect-ratio compat bounds for an app and rewrites a DisplayInfo so the app sees
 * those bounds as its display. Bit masks on a state value decide whether compat handling applies.
 * computeCompatBounds picks a target width and height from the parent size, the aspect ratio and
 * the two orientations, divides them by displayScale, and hands them to positionCompatBounds,
 * which places the rectangle inside the display by gravity. Several branches change on flip or
 * folded-flip devices as reported by MiuiAppSizeCompatModeStub, and one branch consults the game
 * size compat list from MiuiSizeCompatManager.
 */
package android.app.servertransaction;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.sizecompat.AspectRatioInfo;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.sizecompat.MiuiSizeCompatManager;
import android.util.Slog;
import android.view.DisplayInfo;

import java.util.Map;

public class BoundsCompat extends BoundsCompatStub {
    public static final String TAG = "BoundsCompat";
    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed instance once
     * another thread has published it.
     */
    private static volatile BoundsCompat sSingleInstance = null;
    private static final Object M_LOCK = new Object();

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static BoundsCompat getInstance() {
        if (sSingleInstance == null) {
            synchronized(M_LOCK) {
                if (sSingleInstance == null) {
                    sSingleInstance = new BoundsCompat();
                }
            }
        }

        return sSingleInstance;
    }

    /**
     * True when any of the low four bits of state is set, so a state of 8 or of 1 counts, while 16
     * alone does not.
     */
    public boolean isBoundsCompatEnabled(int state) {
        return (state & 15) != 0;
    }

    @Override
    public boolean isFixedAspectRatioModeEnabled(int state) {
        return (state & 8) != 0;
    }

    /**
     * Only the bit tested by isFixedAspectRatioModeEnabled triggers compat bounds; the other bits
     * accepted by isBoundsCompatEnabled do not.
     */
    @Override
    public boolean needsCompatBounds(int state) {
        return isFixedAspectRatioModeEnabled(state);
    }

    @Override
    public void adaptDisplayInfo(DisplayInfo displayInfo, Configuration config, String packageName) {
        this.adaptDisplayInfo(displayInfo, config.windowConfiguration.getBounds(), config.windowConfiguration.getAppBounds(), packageName);
    }

    @Override
    public void adaptDisplayInfo(DisplayInfo displayInfo, Rect frame, String packageName) {
        this.adaptDisplayInfo(displayInfo, frame, frame, packageName);
    }

    /**
     * Overwrites the display sizes in place with the frame sizes, so the app measures its compat
     * frame instead of the parent display. Rotation is then derived from the app size alone: 0
     * when appWidth is at most appHeight (for example 1080x1920), and 1 otherwise. On flip devices
     * this step is skipped for packages where notUpdateInfoRotation returns true, which leaves the
     * incoming rotation unchanged.
     */
    public void adaptDisplayInfo(DisplayInfo displayInfo, Rect frame, Rect appFrame, String packageName) {
        displayInfo.logicalWidth = frame.width();
        displayInfo.logicalHeight = frame.height();
        displayInfo.appWidth = appFrame.width();
        displayInfo.appHeight = appFrame.height();
        if (!MiuiAppSizeCompatModeStub.get().isFlip() || !MiuiAppSizeCompatModeStub.get().notUpdateInfoRotation(packageName)) {
            displayInfo.rotation = displayInfo.appWidth <= displayInfo.appHeight ? 0 : 1;
        }
    }

    /**
     * Uses the parent's window bounds as the display size and the parent's orientation as
     * parentOrientation, then delegates.
     */
    public Rect computeCompatBounds(float aspectRatio, Configuration parentConfiguration, int requestOrientation, int gravity, float displayScale, String packageName) {
        Rect parentBounds = parentConfiguration.windowConfiguration.getBounds();
        Point displaySize = new Point(parentBounds.width(), parentBounds.height());
        return this.computeCompatBounds(aspectRatio, displaySize, gravity, parentConfiguration.orientation, requestOrientation, displayScale, packageName);
    }

    public Rect computeCompatBounds(float aspectRatio, Point displaySize, int gravity, int parentOrientation, int requestOrientation, float displayScale, String packageName) {
        // A non-positive ratio or an empty display returns an empty Rect, so the later divisions
        // by the ratio and by shortSide never see zero.
        if ((double)aspectRatio <= 0.0D || displaySize.x <= 0 || displaySize.y <= 0) {
            return new Rect();
        }

        int targetHeight;
        int targetWidth;
        int defaultWidth = displaySize.x;
        int defaultHeight = displaySize.y;
        // The ratio is always handled as long side over short side.
        float compatRatio = aspectRatio < 1.0F ? 1.0F / aspectRatio : aspectRatio;
        int longSide = Math.max(defaultWidth, defaultHeight);
        int shortSide = Math.min(defaultWidth, defaultHeight);
        // Puts the display ratio in the same long-over-short form so it can be compared with
        // compatRatio; for example, 1080x2400 gives about 2.22.
        float displayRatio = (float)longSide / (float)shortSide;
        // When the requested orientation differs from the parent's and equals 1 on a non-flip
        // device, the short side becomes the height and the width shrinks by the ratio. On a
        // 1080x2400 parent with ratio 16/9, width is (int)(0.5 + 1080 / 1.778) = 608 and height is
        // 1080.
        if (!MiuiAppSizeCompatModeStub.get().isFlip() && parentOrientation != requestOrientation && requestOrientation == 1) {
            targetHeight = shortSide;
            targetWidth = (int)(0.5F + (float)shortSide / compatRatio);
        } else if (!MiuiAppSizeCompatModeStub.get().isFlip() && parentOrientation != requestOrientation && requestOrientation == 2) {
            int scaledSide = (int)(0.5F + (float)shortSide / compatRatio);
            if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                targetWidth = scaledSide;
                targetHeight = shortSide;
            } else {
                targetWidth = shortSide;
                targetHeight = scaledSide;
            }
        } else if (!MiuiAppSizeCompatModeStub.get().isFlip() && parentOrientation == 2 && requestOrientation == 0 && !isGameSizeCompatApp(packageName)) {
            targetWidth = (int)(0.5F + (float)shortSide / compatRatio);
            targetHeight = shortSide;
        } else if (compatRatio > displayRatio) {
            int scaledSide = (int)(0.5F + (float)longSide / compatRatio);
            if (defaultWidth < defaultHeight) {
                targetWidth = scaledSide;
                targetHeight = longSide;
            } else {
                targetWidth = longSide;
                targetHeight = scaledSide;
            }
        } else {
            int scaledSide = (int)(0.5F + (float)shortSide * compatRatio);
            if (defaultWidth < defaultHeight) {
                targetWidth = shortSide;
                targetHeight = scaledSide;
            } else {
                targetWidth = scaledSide;
                targetHeight = shortSide;
            }
        }

        // Sizes are divided by displayScale and rounded half up, so 1080x1920 at scale 2 becomes
        // 540x960; positionCompatBounds multiplies by the same scale when computing its offsets.
        int scaledWidth = (int)((float)targetWidth / displayScale + 0.5D);
        int scaledHeight = (int)((float)targetHeight / displayScale + 0.5D);
        // The log string is only built when the compat log switch is on.
        if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch()) {
            Slog.d("BoundsCompat", "computeCompatBounds compatWidth= " + scaledWidth + ",compatHeight= " + scaledHeight + ",parentOrientation=" + parentOrientation + ",requestOrientation=" + requestOrientation + ",gravity=" + gravity + ",scale=" + displayScale + ",displaySize=" + displaySize);
        }

        return this.positionCompatBounds(new Point(scaledWidth, scaledHeight), displaySize, gravity, displayScale);
    }

    /**
     * Returns true only when the remote map is non-null and contains the package. A
     * RemoteException is logged and treated as not a game app, so the caller falls through to the
     * ratio-based sizing.
     */
    boolean isGameSizeCompatApp(String packageName) {
        try {
            Map<String, AspectRatioInfo> gameApps = MiuiSizeCompatManager.getMiuiGameSizeCompatEnabledApps();
            if (gameApps != null && gameApps.containsKey(packageName)) {
                return true;
            }
        } catch (RemoteException e) {
            Slog.e("BoundsCompat", "isGameSizeCompatApp: Failed to get game size compat enabled apps:" + e.toString());
        }
        return false;
    }

    /**
     * Sets the horizontal edges from gravity & 7 and the vertical edges from gravity & 112, each
     * independently of the other. compatBounds holds the size already divided by displayScale, and
     * displayBounds holds the undivided parent size.
     */
    private Rect positionCompatBounds(Point compatBounds, Point displayBounds, int gravity, float displayScale) {
        Rect compatFrame = new Rect();
        switch(gravity & 7) {
            case 3:
            case 8388611:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compatFrame.left = 0;
                    compatFrame.right = compatBounds.x;
                } else {
                    compatFrame.left = 0;
                    compatFrame.right = (int)((float)compatBounds.x * displayScale + 0.5D);
                }
                break;
            case 5:
            case 8388613:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compatFrame.left = displayBounds.x - (int)((float)compatBounds.x * displayScale + 0.5D);
                    compatFrame.right = compatFrame.left + compatBounds.x;
                } else {
                    compatFrame.left = displayBounds.x - (int)((float)compatBounds.x * displayScale + 0.5D);
                    compatFrame.right = displayBounds.x;
                }
                break;
            // Any other horizontal gravity centres the frame. With a 1080-wide display, a
            // 1080-wide size and scale 1, left is (int)(0.5 * 0) = 0 and right is 1080. On a
            // folded flip device, left is instead the full leftover width.
            default:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compatFrame.left = (int)((float)displayBounds.x - (float)compatBounds.x * displayScale);
                } else {
                    compatFrame.left = (int)(0.5F * ((float)displayBounds.x - (float)compatBounds.x * displayScale));
                }

                compatFrame.right = compatFrame.left + compatBounds.x;
        }

        switch(gravity & 112) {
            case 48:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compatFrame.top = 0;
                    compatFrame.bottom = compatBounds.y;
                } else {
                    compatFrame.top = 0;
                    compatFrame.bottom = (int)((float)compatBounds.y * displayScale + 0.5D);
                }
                break;
            case 80:
                // Places the top edge the rescaled height above the display's bottom edge.
                compatFrame.top = displayBounds.y - (int)((float)compatBounds.y * displayScale + 0.5D);
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compatFrame.bottom = compatFrame.top + compatBounds.y;
                } else {
                    compatFrame.bottom = displayBounds.y;
                }
                break;
            // Any other vertical gravity centres the frame the same way. A 2400-high display with
            // a 1920-high size at scale 1 gives top (int)(0.5 * 480) = 240 and bottom 2160; a
            // folded flip device instead takes the full leftover 480 as top.
            default:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compatFrame.top = (int)((float)displayBounds.y - (float)compatBounds.y * displayScale);
                } else {
                    compatFrame.top = (int)(0.5F * ((float)displayBounds.y - (float)compatBounds.y * displayScale));
                }

                compatFrame.bottom = compatFrame.top + compatBounds.y;
        }

        return compatFrame;
    }
}
