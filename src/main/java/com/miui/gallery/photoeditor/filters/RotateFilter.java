package com.miui.gallery.photoeditor.filters;

/** Rotate step of the photo editor. */
public class RotateFilter extends Filter {
}
