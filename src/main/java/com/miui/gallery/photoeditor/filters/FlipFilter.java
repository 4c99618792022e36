package com.miui.gallery.photoeditor.filters;

/** Flip step of the photo editor. */
public class FlipFilter extends Filter {
}
