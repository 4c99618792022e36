/*
 * Writes an unpacked sticker index that names a file its folder does not have, then installs
 * StickerSDK twice through install(). install() waits for the callback's result code. The first
 * install must fail and delete the index. A new instance then succeeds, and its categories come
 * from the shipped package: two in all, with "Shapes" first.
 */
package com.miui.gallery.editor.photo.editors.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.editor.photo.core.SDKProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sticker package's install: an unpacked index that lists a file the folder lacks fails the install and is
 * removed, so the next install unpacks the shipped package again.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSDKTest {

    @Test
    public void anIndexListingAMissingFileFailsAndTheNextInstallUnpacksThePackageAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The index goes where the install unpacks the package, under the app's files folder; its
        // parent folders are made first.
        File index = new File(context.getFilesDir(), "photo_editor/stickers/package.json");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), ("{\"categories\":[{\"name\":\"Lost\",\"id\":9,"
                + "\"items\":[{\"id\":1,\"tiny\":\"lost.png\",\"main\":\"lost.png\"}]}]}").getBytes(StandardCharsets.UTF_8));

        assertEquals(SDKProvider.InstallCallback.CODE_FAILED, install(new StickerSDK(context)));
        assertFalse(index.exists());

        StickerSDK sdk = new StickerSDK(context);
        assertEquals(SDKProvider.InstallCallback.CODE_SUCCESS, install(sdk));
        assertEquals("Shapes", sdk.getStickerCategory().get(0).getCategoryName());
        assertEquals(2, sdk.getStickerCategory().size());
    }

    /**
     * The one-element array lets the callback's lambda write the code; it starts at -1, and the
     * wait ends when the callback writes any other value.
     */
    private static int install(StickerSDK sdk) throws InterruptedException {
        int[] code = {-1};
        sdk.addInstallCallback(result -> code[0] = result);
        sdk.install();
        ViewTestSupport.idleUntil(() -> code[0] != -1);
        return code[0];
    }
}
