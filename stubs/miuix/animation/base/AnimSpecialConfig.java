package miuix.animation.base;

/**
 * Stand-in for the vendor UI SDK's per-property animation settings: an {@link AnimConfig} (its ease and delay)
 * that {@link AnimConfig#setSpecial(miuix.animation.property.ViewProperty, AnimSpecialConfig)} gives one property.
 */
public class AnimSpecialConfig extends AnimConfig {
}
