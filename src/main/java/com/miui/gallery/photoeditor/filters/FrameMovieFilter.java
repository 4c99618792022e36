package com.miui.gallery.photoeditor.filters;

/** Film frame step of the photo editor. */
public class FrameMovieFilter extends Filter {
}
