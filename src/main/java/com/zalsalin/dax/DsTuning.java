package com.zalsalin.dax;

/**
 * The audio output ports that the Dolby tuning distinguishes; toInt is the port's number as the
 * effect's parameters carry it.
 */
public enum DsTuning {
    internal_speaker,
    headphone,
    bluetooth,
    usb;

    public int toInt() {
        return ordinal();
    }
}
