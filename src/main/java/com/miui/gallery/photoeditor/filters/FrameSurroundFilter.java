package com.miui.gallery.photoeditor.filters;

/** A surrounding frame of the photo; its event id is the class name followed by the frame's name. */
public class FrameSurroundFilter extends Filter {
    private final String frameName;

    public FrameSurroundFilter(String frameName) {
        this.frameName = frameName;
    }

    @Override
    public String getEventId() {
        return frameName == null ? super.getEventId() : super.getEventId() + frameName;
    }
}
