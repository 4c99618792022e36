package android.os;

/**
 * A continuous event of a haptic Pattern: after the common fields, its curve's point count and
 * each Point (time, intensity, frequency).
 */
class ContinuousEvent extends Event {
    byte mPointNum;
    Point[] mPoint;

    @Override
    int getEventDataLen() {
        return super.getEventDataLen() + 1 + 3 * mPoint.length;
    }

    @Override
    int writeTo(int[] data, int offset) {
        offset = super.writeTo(data, offset);
        data[offset++] = mPointNum;
        for (Point point : mPoint) {
            data[offset++] = point.mTime;
            data[offset++] = point.mIntensity;
            data[offset++] = point.mFreq;
        }
        return offset;
    }
}
