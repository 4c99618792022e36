package com.lguplus;

import android.os.IInterface;

/**
 * Stand-in for the carrier's AIDL callback of the 5G service state (a carrier framework addition,
 * which can't be had). The telephony base only passes it on, so it has no members here.
 */
public interface IMiuiFiveGServiceStateCallback extends IInterface {
}
