package android.os;

/**
 * Stand-in for the vendor framework's bridge to the turbo-sched kernel drivers (frame boost, mi-group, link
 * boost devices; a device and its driver, which can't be had): no such device is on this machine, so opening
 * one fails with -1 and every request on a descriptor fails with -1, as on a kernel without these drivers.
 */
public final class NativeTurboSchedManager {
    private static final int NO_DEVICE = -1;

    private NativeTurboSchedManager() {
    }

    public static int nativeOpenDevice(String path) {
        return NO_DEVICE;
    }

    public static void nativeCloseDevice(int fd) {
    }

    public static int nativeIoctlDevice(int fd, int cmd) {
        return NO_DEVICE;
    }

    public static int nativeSetNotification(int type, int value) {
        return NO_DEVICE;
    }

    public static int nativeSetDynamicVip(int fd, int cmd, int tid, int time) {
        return NO_DEVICE;
    }

    public static int nativeCleanDynamicVip(int fd, int cmd, int tid) {
        return NO_DEVICE;
    }

    public static int nativeMiFrameFpsChange(int fd, int tid, int fps) {
        return NO_DEVICE;
    }

    public static int nativeMiFrameVsyncTouch(int fd) {
        return NO_DEVICE;
    }

    public static int nativeMiGroupAppStatusChange(int fd, int uid, int status, int fps) {
        return NO_DEVICE;
    }

    public static int nativeMiGroupChangeLatencyGroup(int fd, int groupId, int tid, int type) {
        return NO_DEVICE;
    }

    public static int nativeMiGroupCreateLatencyGroup(int fd, int groupId, int status, int fps, int type) {
        return NO_DEVICE;
    }

    public static int nativeMiGroupDestoryLatencyGroup(int fd, int groupId) {
        return NO_DEVICE;
    }

    public static int nativeMiGroupFgAppFpsChange(int fd, int uid, int fps) {
        return NO_DEVICE;
    }

    public static int nativeMiGroupTaskFpsChange(int fd, int pid, int fps) {
        return NO_DEVICE;
    }
}
