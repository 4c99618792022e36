package miui.mqsas.sdk.event;

/**
 * Stand-in for the vendor's MQS general exception event (vendor SDK, which can't be had): the fields that the
 * callers set.
 */
public class GeneralExceptionEvent {
    private int mType;
    private int mPid;
    private long mTimeStamp;
    private String mPackageName;
    private String mSummary;
    private String mDetails;

    public void setType(int type) {
        mType = type;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    @Override
    public String toString() {
        return "GeneralExceptionEvent{type=" + mType + ", pid=" + mPid + ", time=" + mTimeStamp + ", package="
                + mPackageName + ", summary=" + mSummary + ", details=" + mDetails + "}";
    }
}
