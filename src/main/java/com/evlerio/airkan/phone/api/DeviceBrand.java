package com.evlerio.airkan.phone.api;

import com.evlerio.airkan.common.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Device brand manage, each brand has a map between model and device name
 */
class DeviceBrand {

    private String mManufacturer = null;
    //device name used when no model matches
    private String mDefaultName = null;
    private List<DeviceMap> mDeviceMapList = new ArrayList<DeviceMap>();

    /**
     * @param manufacturer Lower case manufacturer name
     */
    public DeviceBrand(String manufacturer, String name) {
        mManufacturer = manufacturer;
        mDefaultName = name;
        mDeviceMapList.clear();
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    /**
     * A later model never replaces an earlier one with the same prefix; the earlier one keeps
     * matching first.
     */
    public void addModel(String model, String name) {
        DeviceMap map = new DeviceMap();
        map.modle = model;
        map.display = name;
        mDeviceMapList.add(map);
    }

    /**
     * Models are matched by prefix in the order they were added, so the first matching prefix
     * wins. With no match, the brand's default name is returned. model must not be null.
     */
    public String getDisplayName(String model) {
        String deviceName = mDefaultName;
        for (DeviceMap dm : mDeviceMapList) {
            Log.d("DeviceBrand", "dm modle:" + dm.modle + " dm disp: " + dm.display);
            if (model.startsWith(dm.modle)) {
                //return this device name
                deviceName = dm.display;
                Log.d("DeviceBrand", "device name:" + deviceName);
                break;
            }
        }
        return deviceName;
    }
}
