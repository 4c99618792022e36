/*
 * Holds the description returned by each readTime call: the channel mask, the encoding constant
 * and the sample rate of the recorder that was read, plus the number of valid bytes copied into
 * the caller's buffer. The no-argument form sets every field to zero.
 */
package miui.media;

public class MiDynamicFormat {
    private int mChannelMask;
    private int mFormat;
    private int mSampleRate;
    /**
     * Number of bytes copied into the caller's buffer. A failed read gives 0.
     */
    private int mSize;
    public MiDynamicFormat() {
        mChannelMask = 0;
        mFormat = 0;
        mSampleRate = 0;
        mSize = 0;
    }
    public MiDynamicFormat(int channelMask, int format, int sampleRate, int size) {
        mChannelMask = channelMask;
        mFormat = format;
        mSampleRate = sampleRate;
        mSize = size;
    }
    public int getChannelMask() {
        return mChannelMask;
    }
    public int getFormat() {
        return mFormat;
    }
    public int getSampleRate() {
        return mSampleRate;
    }
    public int getSize() {
        return mSize;
    }
    public void setChannelMask(int channelMask) {
        mChannelMask = channelMask;
    }
    public void setFormat(int format) {
        mFormat = format;
    }
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }
    public void setSize(int size) {
        mSize = size;
    }
}
