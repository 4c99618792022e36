/*
 * Abstract base over IDrariRoDeviceListener.Stub; subclasses supply the listener callbacks.
 */
package com.drariro.sdk.client;

import com.drariro.sdk.cast.IDrariRoDeviceListener;

public abstract class DrariRoDeviceListener extends IDrariRoDeviceListener.Stub {

}
