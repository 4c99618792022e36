package miui.hardware.shoulderkey;

/**
 * Stand-in for the vendor's shoulder-key (gaming trigger) manager (vendor framework, which can't be
 * had): the service registry makes one per lookup; no caller calls a member of it.
 */
public class ShoulderKeyManager {
    public ShoulderKeyManager() {
    }
}
