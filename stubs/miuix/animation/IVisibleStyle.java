package miuix.animation;

import miuix.animation.base.AnimConfig;

/**
 * Stand-in: shows and hides a view by its alpha; with auto alpha a hidden view is also made invisible.
 */
public interface IVisibleStyle {
    IVisibleStyle useAutoAlpha(boolean useAutoAlpha);

    IVisibleStyle setShow();

    IVisibleStyle setHide();

    void show(AnimConfig... configs);

    void hide(AnimConfig... configs);
}
