/*
 * Always reports that the PIN length can be derived.
 */
package com.miui.locksettings;

public class MiuiPinControllerStubImpl implements MiuiPinControllerStub {
    public boolean canDerivePinLength() {
        return true;
    }
}
