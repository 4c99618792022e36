/*
 * Binder interface with no methods, passed as the listener when initializing the sound-event
 * service.
 */
package com.xiaomi.aicr.sed;

import android.os.IInterface;

public interface INormalEventListener extends IInterface {
}
