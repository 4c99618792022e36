/*
 * A registry of sources, looked up by name, with an order and an update hook.
 */
package com.miui.gallery.search.core.source;

import java.util.Collection;

public interface Sources {
    Collection<Source> getSources();
    Source getSource(String name);
    void update();
    int getSourceOrder(String sourceName);
}
