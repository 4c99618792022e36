/*
 * Wraps a list of MediaScene entries with a status code. The list can come with any code, with
 * code 0, or be absent.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.model.MediaScene;

import java.util.List;

public class AnalyticSceneResult extends AlgorithmResult {
    public List<MediaScene> mVideoSceneResult;

    public  AnalyticSceneResult(int code, List<MediaScene> result) {
        super(code);
        this.mVideoSceneResult = result;
    }

    public AnalyticSceneResult(List<MediaScene> result) {
        super(0);
        this.mVideoSceneResult = result;
    }

    /**
     * Only this constructor leaves the list null, so getResult can return null.
     */
    public AnalyticSceneResult(int code) {
        super(code);
    }

    public List<MediaScene> getResult() {
        return mVideoSceneResult;
    }
}
