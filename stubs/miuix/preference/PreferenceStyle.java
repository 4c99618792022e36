package miuix.preference;

/**
 * Stand-in for the UI library's preference style (outside code that no registry serves): a preference that implements
 * it tells the list whether it draws as a card and whether it animates on touch. The stand-in list draws neither.
 */
public interface PreferenceStyle {
    boolean enabledCardStyle();

    boolean isTouchAnimationEnable();
}
