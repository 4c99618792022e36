package android.hardware.face;

/**
 * Stand-in for the vendor's face-unlock manager base type (vendor framework, which can't be had):
 * the type that the service registry registers "miui_face" under; no caller calls a member of it.
 */
public abstract class BaseMiuiFaceManager {
}
