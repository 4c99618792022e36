/*
 * Groups several per-image feature results under integer keys and applies them all to one
 * MediaFeature. Each stored result writes its own part when updateMediaFeature runs.
 */
package com.miui.gallery.assistant.manager.result;

import android.util.SparseArray;

import com.miui.gallery.assistant.model.MediaFeature;

public class BatchAlgorithmResult extends ImageFeatureResult {
    public final SparseArray<ImageFeatureResult> mAlgorithmResults = new SparseArray<>();
    public BatchAlgorithmResult(int code, long imageId) {
        super(code, imageId);
    }

    /**
     * SparseArray.put replaces any earlier value under the same key, so adding one key twice keeps
     * only the last result.
     */
    public void add (int key, ImageFeatureResult value) {
        mAlgorithmResults.put(key, value);
    }

    @Override
    public void updateMediaFeature(MediaFeature mediaFeature) {
        if (mediaFeature != null) {
            // Walks entries in ascending key order. Null entries are skipped, and a null feature
            // skips the whole loop.
            for (int i=0; i<mAlgorithmResults.size(); i++) {
                ImageFeatureResult result = mAlgorithmResults.valueAt(i);
                if (result != null) {
                    result.updateMediaFeature(mediaFeature);
                }
            }
        }
    }
}
