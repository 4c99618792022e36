/*
 * Plain holder of an exception's process and class details: each getter returns what its setter
 * last stored, or null or 0 before that.
 */
package miui.mqsas.sdk.event;

/**
 * Stand-in for the vendor's MQS Java exception event (vendor SDK, which can't be had): the fields that the
 * callers read.
 */
public class JavaExceptionEvent {
    private int mPid;
    private String mProcessName;
    private String mPackageName;
    private String mExceptionClassName;
    private String mExceptionMessage;

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public void setProcessName(String processName) {
        mProcessName = processName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getExceptionClassName() {
        return mExceptionClassName;
    }

    public void setExceptionClassName(String exceptionClassName) {
        mExceptionClassName = exceptionClassName;
    }

    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        mExceptionMessage = exceptionMessage;
    }
}
