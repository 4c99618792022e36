package miuix.animation;

/**
 * Stand-in: the animation styles of one target.
 */
public interface IFolme {
    IStateStyle state();

    ITouchStyle touch();

    IHoverStyle hover();

    IVisibleStyle visible();
}
