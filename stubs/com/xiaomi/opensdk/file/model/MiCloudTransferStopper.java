package com.xiaomi.opensdk.file.model;

/**
 * Stand-in for the vendor cloud SDK's stopper: asked between the parts of a transfer whether to end it.
 */
public interface MiCloudTransferStopper {
    boolean checkStop();
}
