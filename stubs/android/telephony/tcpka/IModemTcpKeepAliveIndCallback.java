package android.telephony.tcpka;

import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL callback of the modem's TCP keep-alive indications (vendor
 * framework, which can't be had). The telephony base only passes it on, so it has no members here.
 */
public interface IModemTcpKeepAliveIndCallback extends IInterface {
}
