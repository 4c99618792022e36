package android.os;

/** A point of a ContinuousEvent's curve: time in the event, intensity (percent) and frequency. */
class Point {
    int mTime;
    int mIntensity;
    int mFreq;
}
