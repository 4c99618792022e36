package com.evlerio.airkan.phone.api;

/**
 * One entry of a device brand: a model prefix and the name shown for it.
 */
class DeviceMap {
    String modle;
    String display;
}
