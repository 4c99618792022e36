package com.miui.gallery.photoeditor.filters;

/**
 * An edit step of the photo editor, kept on the editor's filter stack. Its event id names it to the
 * editor's analytics: the filter's class name.
 */
public abstract class Filter {

    public String getEventId() {
        return getClass().getName();
    }
}
