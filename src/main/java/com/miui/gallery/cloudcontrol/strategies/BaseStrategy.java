package com.miui.gallery.cloudcontrol.strategies;

/**
 * The base of the cloud-controlled strategies: each strategy is filled by Gson from its config, then
 * {@link #doAdditionalProcessing()} builds what it derives from the parsed fields.
 */
public abstract class BaseStrategy {
    public void doAdditionalProcessing() {
    }
}
