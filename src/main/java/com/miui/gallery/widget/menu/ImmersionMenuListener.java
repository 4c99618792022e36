package com.miui.gallery.widget.menu;

/**
 * The owner of an immersion menu: fills it once, brings it up to date before each show, and acts on
 * the item chosen.
 */
public interface ImmersionMenuListener {
    void onCreateImmersionMenu(ImmersionMenu menu);

    /** Brings the menu up to date before it shows; true when it changed it. */
    boolean onPrepareImmersionMenu(ImmersionMenu menu);

    void onImmersionMenuSelected(ImmersionMenu menu, ImmersionMenuItem item);
}
