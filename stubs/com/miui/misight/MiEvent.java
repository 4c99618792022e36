package com.miui.misight;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's MiSight event (vendor SDK, which can't be had): an event id with named values.
 */
public class MiEvent {
    private final int mEventId;
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public MiEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public MiEvent addStr(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public MiEvent addInt(String key, int value) {
        mValues.put(key, value);
        return this;
    }

    public MiEvent addLong(String key, long value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "MiEvent{" + mEventId + " " + mValues + "}";
    }
}
