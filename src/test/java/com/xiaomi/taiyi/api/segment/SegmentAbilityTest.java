package com.xiaomi.taiyi.api.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.xiaomi.aiservice.core.AICoreService;
import com.xiaomi.taiyi.segment.data.SegmentResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class SegmentAbilityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            while (!future.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(2);
            }
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    /** The image goes as a descriptor through the SDK to the AI service's segment AI; the subject comes back as a SegmentResult. */
    @Test
    public void segmentByFdReturnsTheSubject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = AICoreService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AICoreService.PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("ai_sdk_code", "102");
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(AICoreService.PACKAGE, AICoreService.class.getName()),
                Robolectric.setupService(AICoreService.class).onBind(null));

        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int y = 2; y < 4; y++) {
            for (int x = 3; x < 6; x++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        File file = mFolder.newFile("subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SegmentAbility ability = new SegmentAbility(app);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            SegmentResult result = offMainThread(() -> ability.segmentByFd(fd, true, false));
            assertEquals(1, result.getBitmaps().size());
            assertArrayEquals(new float[]{3, 2, 6, 4}, result.getRects().get(0), 0f);
            assertEquals(Color.RED, result.getBitmaps().get(0).getPixel(4, 3));
            assertEquals(Color.TRANSPARENT, result.getBitmaps().get(0).getPixel(0, 0));
        }
    }
}
