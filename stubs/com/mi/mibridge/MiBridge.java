package com.mi.mibridge;

/**
 * Stand-in for the vendor's performance bridge (a system service that tunes the device for a scene, such as video
 * playback, for apps that it permits). This machine has no such service: no app is permitted, and a scene that is
 * set anyway is refused (-1).
 */
public final class MiBridge {
    private MiBridge() {
    }

    public static boolean checkPermission(String packageName, int uid) {
        return false;
    }

    public static int setScene(int uid, String packageName, int scene) {
        return -1;
    }
}
