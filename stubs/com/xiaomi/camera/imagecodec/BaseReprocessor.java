package com.xiaomi.camera.imagecodec;

/**
 * Stand-in for the vendor reprocessing engine's base reprocessor (outside code that no registry serves); each
 * chipset's reprocessor implements the contract.
 */
public abstract class BaseReprocessor implements Reprocessor {
}
