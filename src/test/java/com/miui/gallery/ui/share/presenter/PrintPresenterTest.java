/*
 * Drives PrintPresenter with lists of file URIs and reads the status it reports, either through a
 * registered listener or through mStatus. When a print spooler activity is made resolvable, a
 * single image or a single PDF gives ENABLED, while a text file or two images give DISABLE. When
 * no spooler is registered, the status is INVALID.
 */
package com.miui.gallery.ui.share.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Print from the share panel: one photo goes to the print spooler; nothing prints without a print service. */
@RunWith(RobolectricTestRunner.class)
public class PrintPresenterTest {

    /**
     * Registers a resolve result for this exact intent: the action, the spooler's print activity
     * as the component, and a printjob URI as the data. Without this entry the presenter reports
     * INVALID, as the last test shows.
     */
    private static void installPrintSpooler(Application app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.printspooler";
        info.activityInfo.name = "com.android.printspooler.ui.MiuiPrintActivity";
        Intent dialog = new Intent("miui.print.PRINT_DIALOG")
                .setClassName("com.android.printspooler", "com.android.printspooler.ui.MiuiPrintActivity")
                .setData(Uri.fromParts("printjob", "placehold", "placehold"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dialog, info);
    }

    @Test
    public void aPhotoIsPrinted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installPrintSpooler(app);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        PrintPresenter presenter = new PrintPresenter(app);
        List<PrintPresenter.PrintStatus> heard = new ArrayList<>();
        // Statuses that the listener hears are appended in the order they arrive.
        presenter.registerPrintListener(heard::add);

        presenter.setFiles(List.of(Uri.fromFile(photo)));

        // setFiles first reports DISABLE, then ENABLED once the single photo is accepted.
        assertEquals(List.of(PrintPresenter.PrintStatus.DISABLE, PrintPresenter.PrintStatus.ENABLED), heard);
        assertTrue(presenter.canPrint());
    }

    @Test
    public void onlyOneImageOrPdfCanBePrinted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installPrintSpooler(app);
        PrintPresenter presenter = new PrintPresenter(app);
        // These files are never scanned or created; only their URIs are passed in.
        Uri jpeg = Uri.fromFile(new File("/sdcard/DCIM/Camera/IMG_1.jpg"));

        presenter.setFiles(List.of(Uri.fromFile(new File("/sdcard/Download/notes.txt"))));
        assertEquals(PrintPresenter.PrintStatus.DISABLE, presenter.mStatus);
        // Two images are refused, even though either one alone would be accepted.
        presenter.setFiles(List.of(jpeg, Uri.fromFile(new File("/sdcard/DCIM/Camera/IMG_2.jpg"))));
        assertEquals(PrintPresenter.PrintStatus.DISABLE, presenter.mStatus);
        presenter.setFiles(List.of(Uri.fromFile(new File("/sdcard/Download/form.pdf"))));
        assertEquals(PrintPresenter.PrintStatus.ENABLED, presenter.mStatus);
    }

    @Test
    public void withoutAPrintServiceNothingPrints() {
        // No print spooler is registered here, so the presenter reports INVALID rather than
        // DISABLE or ENABLED.
        PrintPresenter presenter = new PrintPresenter(RuntimeEnvironment.getApplication());
        presenter.setFiles(List.of(Uri.fromFile(new File("/sdcard/DCIM/Camera/IMG_1.jpg"))));
        assertEquals(PrintPresenter.PrintStatus.INVALID, presenter.mStatus);
    }
}
