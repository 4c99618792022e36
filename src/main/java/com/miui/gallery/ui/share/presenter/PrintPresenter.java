/*
 * Tracks whether the single file being shared can be printed, tells registered listeners of each
 * status change, and starts the print. The constructor looks for the print activity once: status
 * starts at INVALID when none is found, otherwise at DISABLE, and setFiles then moves between
 * DISABLE and ENABLED. A print click either asks the inherited files-not-yet-set listener to
 * supply files, so the print waits until sendFiles delivers them, or prints the current files at
 * once. print chooses by Android version: from T onward it starts a print-control activity, and
 * earlier it hands the image to PrintHelper. The main-thread rule is only logged, never enforced.
 */
package com.miui.gallery.ui.share.presenter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.mishare.app.util.MiShareFileUtil;
import com.miui.mishare.app.util.PrintHelper;
import com.miui.mishare.app.view.MiShareGalleryPresenter;
import com.miui.mishare.app.view.MiShareGalleryTransferView;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives Gallery Print requests and manages them.
 * Print through PrintHelper before Android T.
 * Print through Print Activity since Android T.
 */
public class PrintPresenter extends AbsFileNotSetSharePresenter {

    private static final String TAG = "PrintPresenter";
    public enum PrintStatus {
        //无打印服务
        INVALID,
        //有打印服务但当前分享无法打印
        DISABLE,
        //有打印服务且可以打印
        ENABLED
    }

    // Initialized once in constructor. Usable on any thread.
    public final Context mAppContext;

    /**
     * Held weakly so the presenter does not keep the caller alive; doPrint returns silently once
     * the reference is cleared.
     */
    public final WeakReference<Context> mContextRef;

    // To register/unregister listeners, and also access for
    // any other operations, only from UI thread.
    public final List<PrintStatusListener> mListeners = new ArrayList<>();

    // Initialized once in constructor, read-only, safe to access on any thread.
    public boolean mIsPrintAvailable = false;

    // Read/write only on UI thread.
    public PrintStatus mStatus;

    // Read/write only on UI thread.
    public List<Uri> mFiles;

    /**
     * Set when a print is requested while files may still be missing; sendFiles reads it and
     * clears it.
     */
    public boolean mIsPrintClick;

    public PrintPresenter(Context context) {
        checkMainThread("PrinterPresenter constructor");
        mContextRef = new WeakReference<>(context);
        mAppContext = context.getApplicationContext();
        mIsPrintAvailable = hasPrinter();
        // INVALID is not left through setFiles, since it returns early when no print activity was
        // found.
        mStatus = mIsPrintAvailable ? PrintStatus.DISABLE : PrintStatus.INVALID;
    }

    public interface PrintStatusListener {
        void onStatusChanged(PrintStatus status);
    }

    // call on main thread, only when special printer is available
    public void setFiles(List<Uri> uris) {
        checkMainThread("setFiles");
        if (!mIsPrintAvailable) {
            Log.e(TAG, "setFiles but PrinterService is not available");
            return;
        }
        mFiles = uris;
        // ENABLED needs exactly one file that is a printable image or a PDF; a null list, two URIs
        // or an unsupported type gives DISABLE.
        updateStatus(mFiles != null && mFiles.size() == 1 && isFileCanPrint(mFiles.get(0)) ?
                PrintStatus.ENABLED : PrintStatus.DISABLE);
    }

    // call on main thread
    public void registerPrintListener(PrintStatusListener listener) {
        checkMainThread("registerPrintListener");
        mListeners.add(listener);
        // A new listener gets the current status at once, so it need not wait for the next change.
        listener.onStatusChanged(mStatus);
    }

    // call on main thread
    public void unregisterPrintListener(PrintStatusListener listener) {
        checkMainThread("unregisterPrintListener");
        mListeners.remove(listener);
    }

    // call on main thread
    public final void updateStatus(PrintStatus status) {
        // Listeners are called only on a real change; setting the same status twice notifies once.
        if (mStatus != status) {
            mStatus = status;
            notifyStatusChanged();
        }
    }

    // call on main thread
    public final void notifyStatusChanged() {
        Log.d(TAG, "notifyStatusChanged :" + mStatus);
        for (PrintStatusListener listener : mListeners) {
            listener.onStatusChanged(mStatus);
        }
    }

    /**
     * Only logs when called off the main thread; execution continues either way.
     */
    public final void checkMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "checkMainThread fail! in " + method);
        }
    }

    /**
     * Takes the first activity that matches the intent, or null when none does.
     */
    public final ActivityInfo getActivityInfo(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo activityInfo = null;
        if (resolveInfos != null && resolveInfos.size() > 0) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            if (resolveInfo != null) {
                activityInfo = resolveInfo.activityInfo;
            }
        }
        return activityInfo;
    }

    public final void print() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            doPrint();
        } else {
            doPrintBeforeAndroidT();
        }
    }

    @SuppressLint("WrongConstant")
    public final void doPrint() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        if (mFiles == null || mFiles.size() != 1) {
            return;
        }
        Uri fileUri = mFiles.get(0);
        Intent intent = new Intent("com.miui.mishare.action.PRINT_CONTROL");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(0x80000001);
        intent.setDataAndType(fileUri, "*/*");
        ActivityInfo activityInfo = getActivityInfo(context, intent);
        // Without a resolved package and class name the print is dropped without a message.
        if (activityInfo == null || TextUtils.isEmpty(activityInfo.packageName) || TextUtils.isEmpty(activityInfo.name)) {
            return;
        }
        // An explicit component sends the intent straight to the resolved activity.
        intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        context.startActivity(intent);
    }

    @Deprecated
    public final void doPrintBeforeAndroidT() {
        // Same single-file rule as doPrint; any other count does nothing.
        if (mFiles == null || mFiles.size() != 1) {
            return;
        }
        PrintHelper printHelper = new PrintHelper(mContextRef.get());
        printHelper.setScaleMode(1);
        Uri uri = mFiles.get(0);
        String fileName = MiShareFileUtil.getFileNameFromUri(uri);
        // Only images reach printBitmap here; other files return without a message.
        if (MiShareFileUtil.isImageCanPrint(mAppContext, uri)) {
            try {
                // The job is named from the file's name; a missing file only prints a stack trace.
                printHelper.printBitmap("MIUI:" + fileName, uri, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same test as isFileCanPrint, with a null check on the list and on the URI first.
     */
    public final boolean canPrint() {
        if (mFiles != null && mFiles.size() == 1) {
            Uri uri = mFiles.get(0);
            if (uri != null) {
                return MiShareFileUtil.isImageCanPrint(mAppContext, uri) || MiShareFileUtil.isFilePdf(mAppContext, uri);
            }
        }
        return false;
    }

    /**
     * Asks the package manager for a fixed print activity, using a placeholder printjob URI so the
     * intent has data; true when at least one activity matches.
     */
    public final boolean hasPrinter() {
        Intent intent = new Intent();
        intent.setAction("miui.print.PRINT_DIALOG");
        intent.setClassName("com.android.printspooler", "com.android.printspooler.ui.MiuiPrintActivity");
        intent.setData(Uri.fromParts("printjob", "placehold", "placehold"));

        PackageManager pm = mAppContext.getPackageManager();
        if(pm == null) return false;

        List<ResolveInfo> printers = pm.queryIntentActivities(intent, 0);
        if (printers.size() <= 0) {
            return false;
        }
        return true;
    }

    public final boolean isFileCanPrint(Uri uri) {
        return MiShareFileUtil.isImageCanPrint(mAppContext, uri) || MiShareFileUtil.isFilePdf(mAppContext, uri);
    }


    public final void showToast(String text) {
        Toast.makeText(mAppContext, text, Toast.LENGTH_SHORT).show();
    }

    public Boolean isPrintClick() {
        return mIsPrintClick;
    }

    /**
     * With a listener set, printing waits for files through sendFiles; without one, it prints the
     * files already set. With no print activity only a toast is shown.
     */
    public void onGalleryPrintClick() {
        if (mIsPrintAvailable) {
            mIsPrintClick = true;
            MiShareGalleryTransferView.FilesNotYetSetListener listener = mHasNoFilesListener;
            if (listener != null) {
                listener.fileNotYetSet(MiShareGalleryPresenter.SendMode.NORMAL);
            } else {
                print();
            }
        } else {
            showToast(mAppContext.getResources().getString(R.string.file_cannot_print));
        }
    }

    /**
     * ENABLED needs both the print activity and the caller's own verdict; anything else gives
     * DISABLE.
     */
    public void initPresenterStatus(Boolean isCanPrint) {
        updateStatus(mIsPrintAvailable && isCanPrint ? PrintStatus.ENABLED : PrintStatus.DISABLE);
    }

    public void sendFiles(List<Uri> files) {
        // Updates the status first, so listeners see the new files even when no print is pending.
        setFiles(files);
        if (mIsPrintClick) {
            // Cleared before printing so a later sendFiles does not print again. This path goes
            // through print, which picks the path for the Android version.
            mIsPrintClick = false;
            // Checked again on the new files, since they can differ from those present at the
            // click.
            if (canPrint()) {
                print();
            } else {
                showToast(mAppContext.getResources().getString(R.string.file_cannot_print));
            }
        }
    }

}
