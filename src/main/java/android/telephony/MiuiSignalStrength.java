/*
 * Declares MiuiSignalStrength as a public class with no members.
 */
package android.telephony;

public class MiuiSignalStrength {
}
