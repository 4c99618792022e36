/*
 * Points a fixed set of symlinks under /data/system/fonts/theme_webview at the font file and font
 * XML files meant for WebView, then restarts WebView processes. doProcessSymlink picks the theme
 * font, the head of MultiLangHelper.getMiproFileList, or Roboto. It skips all work when that
 * choice equals sLinkedFontFile, the cached link target.
 */
package miui.util.font;

import android.app.ActivityThread;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import miui.font.MiuiFontManager;

public class SymlinkUtils {
    private static final String TAG = "SymlinkUtils";
    // for webview
    private static final String THEME_FONT_FILE = "/data/system/theme/fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_FILE = "/system/fonts/Roboto-Regular.ttf";
    private static final String LINK_FILE = "/data/system/fonts/theme_webview/Roboto-Regular.ttf";
    private static final String HYPER_FONTS_XML = "/system_ext/etc/hyper_fonts.xml";
    private static final String LINK_XML = "/data/system/fonts/theme_webview/fonts.xml";
    private static final String HYPER_FONTS_XML_FALLBACK = "/system_ext/etc/hyper_font_fallback.xml";
    private static final String LINK_XML_FALLBACK = "/data/system/fonts/theme_webview/font_fallback.xml";
    private static final String MIUI_FONTS_XML = "/system_ext/etc/miui_fonts.xml";
    private static final String MIUI_FONTS_XML_FALLBACK = "/system_ext/etc/miui_font_fallback.xml";
    /**
     * Read from the existing link at class load, or null if it cannot be read. It is volatile so a
     * target written under the class lock is visible to other threads.
     */
    private static volatile String sLinkedFontFile = SymlinkUtils.readLinkedFontFile();

    private SymlinkUtils() {
    }

    private static String readLinkedFontFile() {
        try {
            Path symLinkPath = Files.readSymbolicLink(
                FileSystems.getDefault().getPath(LINK_FILE));
            return symLinkPath.toString();
        } catch (IOException e) {
            Log.e(TAG, "readLinkedFontFile failed, " + e.getMessage());
            return null;
        }
    }

    /**
     * Removes whatever sits at linkPath first, recursively for a directory, because
     * createSymbolicLink fails on an existing path. Mode 420 is octal 0644. Errors are only
     * logged, never thrown.
     */
    private static void linkOp(String filePath, String linkPath) {
        try {
            String fileExistPath = filePath;
            removeOp(linkPath);

            Path link = FileSystems.getDefault().getPath(linkPath);
            Path target = FileSystems.getDefault().getPath(fileExistPath);
            Files.createSymbolicLink(link, target);

            chmodOp(new File(linkPath), 420);
        } catch (IOException e) {
            Log.e(TAG, "linkOp failed, " + e.getMessage());
        }
    }

    private static void chmodOp(File file, int mode) {
        // File.exists follows the link, so a link whose target is missing is left as it is.
        if (!file.exists()) {
            return;
        }
        try {
            file.setWritable(true);
            Os.chmod(file.getPath(), mode);
            file.setWritable(false);
        } catch (ErrnoException e) {
            Log.e(TAG, "chmodOp failed: " + e.getMessage());
        }
    }

    private static void removeOp(String pathname) {
        rmFile(pathname);
    }

    private static void rmFile(String path) {
        if (path == null || path.length() < 1) {
            return;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length < 1) {
                dir.delete();
            }
            File[] fileArr = listFiles;
            for (File child : fileArr) {
                rmFile(child.getPath());
            }
        }
        dir.delete();
    }

    private static void doProcessSymlink() {
        // The class lock keeps two callers from removing and recreating the same links at the same
        // time.
        synchronized (SymlinkUtils.class) {
            // Both checks must run before the choice below, which reads
            // FontSettings.sIsUsingThemeFont.
            FontSettings.checkMiSansSpecified();
            FontSettings.checkUsingThemeFont();
            String fontFile = FontSettings.sIsUsingThemeFont ? THEME_FONT_FILE
                    : (FontSettings.isMiuiFontEnabled()
                        ? MultiLangHelper.getMiproFileList().get(0)
                        : ROBOTO_FILE);
            // Only the font target is compared, so the two XML links are refreshed only together
            // with a font change.
            if (fontFile.equals(sLinkedFontFile)) {
                return;
            }
            linkOp(fontFile, LINK_FILE);
            linkOp(HYPER_FONTS_XML, LINK_XML);
            linkOp(HYPER_FONTS_XML_FALLBACK, LINK_XML_FALLBACK);
            // Updated even when a linkOp above only logged a failure.
            sLinkedFontFile = fontFile;

            try {
                MiuiFontManager.getInstance().restartWebViewProcesses();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public static void onAttachApplication() {
        doProcessSymlink();
    }

    /**
     * Acts only in the theme manager and settings packages; onAttachApplication acts in any
     * process.
     */
    public static void syncFontForWebView() {
        String pkgName = ActivityThread.currentPackageName();
        if ("com.android.thememanager".equals(pkgName)
                || "com.android.settings".equals(pkgName)) {
            doProcessSymlink();
        }
    }
}
