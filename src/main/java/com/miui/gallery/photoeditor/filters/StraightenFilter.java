package com.miui.gallery.photoeditor.filters;

/** Straighten step of the photo editor. */
public class StraightenFilter extends Filter {
}
