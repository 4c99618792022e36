package com.miui.gallery.assistant.process;

import org.json.JSONObject;

/**
 * The scene and then the face analysis of the existing media, while the device charges.
 */
public class ExistAnalyticFaceAndSceneChargingTask extends ExistImageFeatureTask {
    public ExistAnalyticFaceAndSceneChargingTask(int type) {
        super(type);
    }

    @Override
    public boolean requireCharging() {
        return true;
    }

    @Override
    public boolean process(JSONObject data) throws Exception {
        new ExistAnalyticSceneTask(11).process(data);
        if (!isCancelled()) {
            new ExistAnalyticFaceTask(18).process(data);
        }
        return false;
    }
}
