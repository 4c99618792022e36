package android.os;

/**
 * Stand-in for the vendor framework's marker of a looper's message monitor (vendor framework, which can't be
 * had); no caller in this project calls a member of it.
 */
public interface ILooperMonitorable {
}
