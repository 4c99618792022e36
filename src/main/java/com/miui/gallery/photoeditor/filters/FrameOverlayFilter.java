package com.miui.gallery.photoeditor.filters;

/** Classic frame step of the photo editor. */
public class FrameOverlayFilter extends Filter {
}
