/*
 * Supplies the telephony base layer with its MIUI implementations through the TelephonyBaseProxy
 * plugin factory. The telephony manager, subscription manager and base proxy entries all return
 * whatever the matching getDefault() call gives, so TelephonyManagerEx serves three of these
 * roles. The signal strength, telecom utils and telephony utils entries build a new object on
 * every call, so a caller that wants one shared instance must keep it itself.
 */
package com.miui.internal.telephony;

import android.telecom.TelecomBaseUtilsImpl;
import android.telecom.TelecomBaseUtilsStub;
import android.telephony.MiuiSignalStrengthImpl;
import android.telephony.MiuiSignalStrengthStub;
import android.telephony.MiuiSubscriptionManagerStub;
import android.telephony.MiuiTelephonyManagerStub;
import android.telephony.TelephonyBaseProxy;
import android.telephony.TelephonyBaseUtilsImpl;
import android.telephony.TelephonyBaseUtilsStub;

import miui.telephony.SubscriptionManagerEx;
import miui.telephony.TelephonyManagerEx;

public class TelephonyBasePluginFactory implements TelephonyBaseProxy.IPluginFactory{
    @Override
    public Object instanceTelephonyMgr() {
        return TelephonyManagerEx.getDefault();
    }

    @Override
    public Object instanceSubscriptionMgr() {
        return SubscriptionManagerEx.getDefault();
    }

    public MiuiTelephonyManagerStub.IMiuiTelephonyManager makeTeleMgrStub() {
        return TelephonyManagerEx.getDefault();
    }

    public MiuiSubscriptionManagerStub.IMiuiSubscriptionManager makeSubscriptionMgrStub() {
        return SubscriptionManagerEx.getDefault();
    }

    public MiuiSignalStrengthStub.IMiuiSignalStrength makeSignalStrengthStub() {
        return new MiuiSignalStrengthImpl();
    }

    public TelecomBaseUtilsStub.ITelecomBaseUtils makeTelecommBaseUtilsStub() {
        return new TelecomBaseUtilsImpl();
    }

    public TelephonyBaseUtilsStub.ITelephonyBaseUtils makeTelephonyBaseUtilsStub() {
        return new TelephonyBaseUtilsImpl();
    }

    public TelephonyBaseProxy.ITelephonyBase makeTelephonyBaseProxy() {
        return TelephonyManagerEx.getDefault();
    }
}
