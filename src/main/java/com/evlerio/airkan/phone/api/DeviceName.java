/*
 * Maps the device's manufacturer and model to a display name. init fills a static table of brands
 * keyed by lower-case manufacturer, and getDeviceName looks up the current Build values in that
 * table, upper-casing the result through addHost. init must run first: with an empty table, every
 * device falls back to its upper-cased manufacturer.
 */
package com.evlerio.airkan.phone.api;

import android.os.Build;

import com.evlerio.airkan.common.Log;

import java.util.HashMap;

class DeviceName {

    private static String sDeviceName = null;
    
    private static HashMap<String, DeviceBrand> sDeviceBrandHashMap = new HashMap<String, DeviceBrand>();

    public static void init() {
        //init manufacturer name into the hash table
        DeviceBrand xiaomi = new DeviceBrand("xiaomi", "小米手机");
        xiaomi.addModel("MI-ONE", "小米手机");
        xiaomi.addModel("MI 2", "小米手机2");
        xiaomi.addModel("MI 1S", "小米手机1S");
        sDeviceBrandHashMap.put(xiaomi.getManufacturer(), xiaomi);
        Log.i("DeviceName", "init done");
    }

    /**
     * @return current device display name
     */
    public static String getDeviceName() {
        // Only a brand-table hit is cached; the unknown-manufacturer branch returns without
        // setting sDeviceName, so that name is worked out again on each call.
        if (sDeviceName != null) {
            Log.i("DeviceName", "device name already know:" + sDeviceName);
            return sDeviceName;
        }
        //get manufacturer
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String model = android.os.Build.MODEL;
        Log.i("DeviceName", "manufacturer:" + manufacturer
                + " model:" + model);
        DeviceBrand brand = sDeviceBrandHashMap.get(manufacturer);
        if (brand == null) {
            //not exist in the hash table, use manufacturer name
            Log.w("DeviceName", "manufacturer not exist");
            return addHost(manufacturer);
        }
        //exist, use model to get name
        sDeviceName = addHost(brand.getDisplayName(model));
        Log.i("DeviceName", "device name:" + sDeviceName);
        return sDeviceName;
    }

    static String addHost(String name) {
        return name.toUpperCase();
    }
}
