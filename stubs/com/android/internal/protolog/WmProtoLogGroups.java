package com.android.internal.protolog;

/**
 * Stand-in for the window manager's proto log groups (a class of newer stock frameworks than the one on this
 * machine): the group that the callers check. No group mirrors its messages to logcat here.
 */
public enum WmProtoLogGroups {
    WM_DEBUG_STARTING_WINDOW;

    public boolean isLogToLogcat() {
        return false;
    }
}
