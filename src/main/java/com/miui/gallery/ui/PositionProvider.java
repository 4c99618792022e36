/*
 * Declares a lookup that returns a Position for an item identity, given a target Position.
 */
package com.miui.gallery.ui;

public interface PositionProvider {
    public PositionRepository.Position getPosition(long itemIdentity, PositionRepository.Position target);
}
