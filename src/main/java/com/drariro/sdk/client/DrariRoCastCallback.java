package com.drariro.sdk.client;

import com.drariro.sdk.cast.IDrariRoCastCallback;

/**
 * The caller's connection callback: subclass it and implement the callback methods; being a
 * binder stub, an instance goes to the cast service as is.
 */
public abstract class DrariRoCastCallback extends IDrariRoCastCallback.Stub {
}
