package android.os;

/** A short tap event of a haptic Pattern: only the common event fields. */
class TransientEvent extends Event {
}
