package miui.video.transcoder;

/**
 * One subtitle entry of an .srt file: its text (lines joined by '\n') and the time it shows, in
 * milliseconds from the start of the video.
 */
public class Srt {
    private final long mBeginTime;
    private final long mEndTime;
    private final String mSrtBody;

    public Srt(long beginTime, long endTime, String srtBody) {
        mBeginTime = beginTime;
        mEndTime = endTime;
        mSrtBody = srtBody;
    }

    public long getBeginTime() {
        return mBeginTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getSrtBody() {
        return mSrtBody;
    }
}
