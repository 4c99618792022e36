package android.app;

/**
 * Stand-in for the vendor framework's extra part of a Notification (vendor framework, which can't be had). The
 * framework hooks that compile here only name the type; none reads a member.
 */
public class MiuiNotification {
    public MiuiNotification() {
    }
}
