package miuix.animation;

/**
 * Stand-in for the vendor UI SDK's target of plain animated values (no view): the values that a
 * state style moves are only handed to its listeners.
 */
public class ValueTarget {
    public ValueTarget() {
    }
}
