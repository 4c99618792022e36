package android.os;

/**
 * One event of a haptic Pattern: type, vibrator id, start time relative to the pattern, intensity,
 * frequency and duration, serialized in that order.
 */
abstract class Event {
    int mType;
    byte mVibId;
    int mRelativeTime;
    int mIntensity;
    int mFreq;
    int mDuration;

    int getEventDataLen() {
        return 6;
    }

    int writeTo(int[] data, int offset) {
        data[offset++] = mType;
        data[offset++] = mVibId;
        data[offset++] = mRelativeTime;
        data[offset++] = mIntensity;
        data[offset++] = mFreq;
        data[offset++] = mDuration;
        return offset;
    }
}
