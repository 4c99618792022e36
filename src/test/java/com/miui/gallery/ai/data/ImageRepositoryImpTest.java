/*
 * The repository is built from fresh local and cloud sources and the main coroutine scope.
 * mergeImages is then given an empty device list and two cloud images, and the order of the result
 * is read back through each image's token.
 */
package com.miui.gallery.ai.data;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.ai.viewmodel.AiImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;

/** The AI image list merges the device's images with the cloud's and keeps the cloud's order. */
@RunWith(RobolectricTestRunner.class)
public class ImageRepositoryImpTest {

    @Test
    public void aCloudImageWaitingForUploadThatTheDeviceDoesNotHoldIsListed() {
        ImageRepositoryImp repository = new ImageRepositoryImp(new ImageLocalDataSource(), new ImageCloudDataSource(),
                CoroutineScopeKt.MainScope());
        // The waiting image is placed first in the cloud list, so getting train-2 before train-1
        // shows the merge kept that list's order and dropped neither image.
        AiImage waiting = new AiImage(0, "Bob", "", 1, "train-2", false, "", "", "person-2", false, 0);
        AiImage done = new AiImage(1, "Alice", "", 5, "train-1", false, "", "", "person-1", false, 0);

        List<String> tokens = new ArrayList<>();
        for (AiImage image : repository.mergeImages(Collections.emptyList(), Arrays.asList(waiting, done))) {
            tokens.add(image.getAiImageToken());
        }
        assertEquals(Arrays.asList("train-2", "train-1"), tokens);
    }
}
