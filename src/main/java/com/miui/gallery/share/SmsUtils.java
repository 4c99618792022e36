/*
 * Picks an SmsManager for sending by asking MIUI telephony classes, through reflection, which SIM
 * slot is usable. getSmsManager() runs the alpha path on alpha builds; on other builds it runs the
 * dev path first and uses the alpha path only when that returns null. Each path looks up slot
 * info, checks activation or card presence, and then calls SmsManager.getDefault(int) for the
 * chosen slot. Any reflective failure is caught inside the path, so callers never see an
 * exception.
 */
package com.miui.gallery.share;

import android.content.Context;
import android.telephony.SmsManager;

import com.miui.gallery.GalleryApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import miui.os.Build;

/**
 * All members are static and no state is kept, so every call repeats the reflective lookups from
 * scratch.
 */
public class SmsUtils {
    /**
     * Slot indices passed both to the MIUI lookups and to getDefault(int).
     */
    private static final int SLOT_ID_1 = 0;
    private static final int SLOT_ID_2 = 1;

    /**
     * Returns the SmsManager of the first usable SIM slot, falling back to the default one.
     */
    public static SmsManager getSmsManager() {
        SmsManager smsManager;
        // The alpha path never returns null, because it ends on SmsManager.getDefault(); the dev
        // path can return null.
        if (Build.IS_ALPHA_BUILD) {
            smsManager = getSmsManagerForAlpha();
        } else {
            smsManager = getSmsManagerForDev();
            if (smsManager == null) {
                smsManager = getSmsManagerForAlpha();
            }
        }
        return smsManager;
    }

    private static SmsManager getSmsManager(int slot) throws Exception {
        // getDefault(int) is static, hence the null receiver; if it is absent, the exception
        // reaches the caller's catch.
        Method method = SmsManager.class.getMethod("getDefault", int.class);
        return (SmsManager) method.invoke(null, slot);
    }

    /**
     * For alpha version
     */
    private static SmsManager getSmsManagerForAlpha() {
        try {
            int count = getPhoneCount();
            // The lowest activated slot wins: with a count of 2, slot 0 inactive and slot 1
            // active, slot 1 is used.
            if (count > 1) {
                // dsds
                for (int i = 0; i < count; i++) {
                    if (isSlotActivated(i)) {
                        return getSmsManager(i);
                    }
                }
            } else if (count == 1) {
                // single sim
                Object info = getSubscriptionInfo(0);
                // With no subscription info for slot 0, card presence decides; otherwise the
                // info's activation flag decides.
                if ((info == null && hasIccCardForAlpha())
                        || (info != null && isSlotActivated(info))) {
                    return getSmsManager(0);
                }
            }
        } catch (Exception e) {
            // Missing classes or methods land here and fall through to the default manager.
            e.printStackTrace();
        }
        return SmsManager.getDefault();
    }

    private static boolean hasIccCardForAlpha() throws Exception {
        Class<?> clazz = Class.forName("miui.telephony.TelephonyManager");
        Method method = clazz.getMethod("getDefault");
        Object manager = method.invoke(null);

        method = clazz.getMethod("hasIccCard");
        // Unboxing a null result throws, which the caller's catch handles.
        return ((Boolean) method.invoke(manager)).booleanValue();
    }

    private static int getPhoneCount() throws Exception {
        Class<?> clazz = Class.forName("miui.telephony.TelephonyManager");
        Method method = clazz.getMethod("getDefault");
        Object manager = method.invoke(null);

        method = clazz.getMethod("getPhoneCount");
        return ((Integer) method.invoke(manager)).intValue();
    }

    private static Object getSubscriptionInfo(int slot) throws Exception {
        Class<?> clazz = Class.forName("miui.telephony.SubscriptionManager");
        Method method = clazz.getMethod("getDefault");
        Object manager = method.invoke(null);

        method = clazz.getMethod("getSubscriptionInfoForSlot", int.class);
        return method.invoke(manager, slot);
    }

    private static boolean isSlotActivated(int slot) throws Exception {
        Object info = getSubscriptionInfo(slot);
        // A slot without subscription info counts as not activated.
        return info == null ? false : isSlotActivated(info);
    }

    private static boolean isSlotActivated(Object info) throws Exception {
        Class<?> infoClazz = Class.forName("miui.telephony.SubscriptionInfo");
        Method method = infoClazz.getMethod("isActivated");
        return ((Boolean) method.invoke(info)).booleanValue();
    }

    private static SmsManager getSmsManagerForDev() {
        // There are 3 situations:
        // (1) DSDS - use sim1/sim2 preferably and check the activation status then.
        // (2) DSDS - has one sim card at most.
        // (3) Single sim

        try {
            // Firstly, check to see whether SIM 1 is activated.
            Object info = getSimInfo(SLOT_ID_1);
            // Either slot 0 info exists or the device reports more than one SIM, e.g. count 2 with
            // slot 0 empty still checks slot 1.
            if ((info != null) || (getMultiSimCount() > 1)) {
                // DSDS
                // For dual sim card, we need to make sure the SIM is in
                // activated state.
                if (info != null && isActive(info)) {
                    return getSmsManager(SLOT_ID_1);
                }

                // Otherwise, try to check SIM 2.
                info = getSimInfo(SLOT_ID_2);
                // If neither slot is active, control leaves the if and returns null.
                if (info != null && isActive(info)) {
                    return getSmsManager(SLOT_ID_2);
                }

            } else {
                // Single sim or DSDS which has one sim card at most.
                if (hasIccCardForDev()) {
                    return getSmsManager(SLOT_ID_1);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null tells getSmsManager() to retry with the alpha path.
        return null;
    }

    private static boolean hasIccCardForDev() throws Exception {
        Class<?> factoryClazz = Class.forName("miui.telephony.TelephonyManagerFactory");
        Method method = factoryClazz.getMethod("getDefault");
        // The instance comes from the factory, but hasIccCard is looked up on TelephonyManager, so
        // the invoke succeeds only if that instance is of that class.
        Object manager = method.invoke(null);

        Class<?> clazz = Class.forName("miui.telephony.TelephonyManager");
        method = clazz.getMethod("hasIccCard");
        return ((Boolean)method.invoke(manager)).booleanValue();
    }

    private static Object getSimInfo(int slot) throws Exception {
        // Needs the application context from GalleryApp, which getSimInfoBySlotId takes as its
        // first argument.
        Context context = GalleryApp.sGetAndroidContext();
        Class<?> clazz = Class.forName("miui.telephony.SimInfoManager");
        Method method = clazz.getMethod("getSimInfoBySlotId", Context.class, int.class);
        return method.invoke(null, context, slot);
    }

    private static boolean isActive(Object info) throws Exception {
        Class<?> clazz = Class.forName("miui.telephony.SimInfoManager");
        // Finds the public nested class named SimInfoRecord and reads its public boolean field
        // from the info object; returns false when no such nested class exists.
        Class<?>[] memberClazzes = clazz.getClasses();
        if (memberClazzes != null) {
            for (Class<?> clazzTemp : memberClazzes) {
                if ("SimInfoRecord".equals(clazzTemp.getSimpleName())) {
                    Field field = clazzTemp.getField("mIsActivte");
                    return field.getBoolean(info);
                }
            }
        }
        return false;
    }

    private static int getMultiSimCount() throws Exception {
        Class<?> clazz = Class.forName("miui.telephony.MultiSimManager");
        Method method = clazz.getMethod("getInstance");
        // Gets the instance via getInstance, then reads its multi-SIM count.
        Object manager = method.invoke(null);

        method = clazz.getMethod("getMultiSimCount");
        return ((Integer) method.invoke(manager)).intValue();
    }

}
