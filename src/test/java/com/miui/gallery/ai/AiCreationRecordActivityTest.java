/*
 * Opens the records page with access granted but without calling makeAiImage, and finds its
 * fragment by the class's simple name. It waits first for the image load to leave LOADING, then
 * for the delayed dialog job to end or be cleared, and only then requires the loading dialog to be
 * hidden. Access is denied again in finally because the server is shared by all AI tests.
 */
package com.miui.gallery.ai;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.ai.activity.AiCreationRecordActivity;
import com.miui.gallery.ai.arch.Status;
import com.miui.gallery.ai.fragment.AiCreationRecordFragment;
import com.miui.gallery.ai.standin.AiCreationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AI creation records page of a user who has no AI image yet. */
@RunWith(RobolectricTestRunner.class)
public class AiCreationRecordActivityTest {
    @Test
    public void theLoadingDialogGoesOnceTheLoadEndsWithNoImages() throws Exception {
        AiCreationServer server = AiImageCreationTest.grantedServer();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiCreationRecordActivity.class)
                    .putExtra("source", "test");
            AiCreationRecordActivity page = Robolectric.buildActivity(AiCreationRecordActivity.class, intent).setup().get();
            AiCreationRecordFragment fragment = (AiCreationRecordFragment) page.getSupportFragmentManager()
                    .findFragmentByTag(AiCreationRecordFragment.class.getSimpleName());
            // A null value or a LOADING status means the load has not ended yet, so both keep the
            // poll going.
            ViewTestSupport.idleUntil(() -> fragment.getImageViewModel().getImages().getValue() != null
                    && fragment.getImageViewModel().getImages().getValue().getStatus() != Status.LOADING);
            // Past the dialog's 400 ms delay.
            ViewTestSupport.idleUntil(() -> fragment.getShowDialogJob() == null || fragment.getShowDialogJob().isCompleted());
            // Checked only after both waits, so a dialog whose delayed show came late would also
            // fail the test.
            assertFalse(fragment.getMLoadingDialog().isShowing());
        } finally {
            server.denyAccess();
        }
    }
}
