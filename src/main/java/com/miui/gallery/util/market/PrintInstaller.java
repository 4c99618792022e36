package com.miui.gallery.util.market;

import com.miui.gallery.util.MIUIImagePrintingEntranceUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The photo print creation: the checked photos are ordered as prints through the print service's component,
 * which the device's app store installs. Photo print is offered where the device supports printing outside the
 * international builds ({@link MIUIImagePrintingEntranceUtils#IS_AVAILABLE}). Stand-in part: no print component
 * and no print service serve this build, so no install runs and the print function is never available; the
 * creation sheets' install state listeners are kept all the same.
 */
public class PrintInstaller {
    private static final String TAG = "PrintInstaller";

    /** Hears the print component's install: under way, ended (installed or not, with the error), limited. */
    public interface InstallStateListener {
        void onInstalling();

        void onFinish(boolean hasInstalled, int errorCode, int index);

        void onInstallLimited();
    }

    private static final PrintInstaller INSTANCE = new PrintInstaller();

    private final List<InstallStateListener> mListeners = new CopyOnWriteArrayList<>();

    private PrintInstaller() {
    }

    public static PrintInstaller getInstance() {
        return INSTANCE;
    }

    public void addInstallStateListener(InstallStateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeInstallStateListener(InstallStateListener listener) {
        mListeners.remove(listener);
    }

    /** Whether the creation lists offer photo print on this device. */
    public boolean isPhotoPrintEnable() {
        return MIUIImagePrintingEntranceUtils.IS_AVAILABLE;
    }

    /** Whether the print component is being installed: no install runs in this build. */
    public boolean isPrintInstalling() {
        return false;
    }

    /** Whether the print function can open now: the print component is not in this build, so no. */
    public boolean ensurePrintFucntionAvailable() {
        DefaultLogger.w(TAG, "the print component is not available");
        return false;
    }
}
