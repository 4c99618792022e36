package com.miui.gallery.assistant.process;

/**
 * The image feature analysis that runs while the device charges.
 */
public class ExistImageFeatureChargingTask extends ExistImageFeatureTask {
    public ExistImageFeatureChargingTask(int type) {
        super(type);
    }

    @Override
    public boolean requireCharging() {
        return true;
    }
}
