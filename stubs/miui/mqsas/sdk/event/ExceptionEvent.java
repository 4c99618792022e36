package miui.mqsas.sdk.event;

/**
 * Stand-in for the vendor quality SDK's base of the events that it reports (vendor SDK; its quality service
 * can't be had): the fields that the event classes here fill and write, the event type and the process that it
 * is about.
 */
public class ExceptionEvent {
    protected int mType;
    protected String mProcessName;
    protected String mPackageName;
    protected boolean mIsMainProcess;

    public ExceptionEvent() {
    }
}
