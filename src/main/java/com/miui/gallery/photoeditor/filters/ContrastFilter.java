package com.miui.gallery.photoeditor.filters;

/** Contrast step of the photo editor. */
public class ContrastFilter extends Filter {
}
