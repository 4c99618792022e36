package android.os;

/**
 * One pattern of a haptic effect as DynamicEffect builds it from its "HE" JSON: a start time and
 * its events. Serialized for the vibrator as [index, relative time, event count, events...].
 */
class Pattern {
    int mRelativeTime;
    Event[] mEvent;

    int getPatternDataLen() {
        int len = 3;
        for (Event event : mEvent) {
            len += event.getEventDataLen();
        }
        return len;
    }

    int[] generateSerializationPatternData(int ind) {
        int[] data = new int[getPatternDataLen()];
        data[0] = ind;
        data[1] = mRelativeTime;
        data[2] = mEvent.length;
        int offset = 3;
        for (Event event : mEvent) {
            offset = event.writeTo(data, offset);
        }
        return data;
    }
}
