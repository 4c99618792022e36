package miuix.flexible.template.level;

/**
 * Stand-in for the vendor UI SDK's template level: 1 for the normal layout, higher for the larger ones.
 */
public interface LevelSupplier {
    int getLevel();
}
