package com.miui.gallery.photoeditor.filters;

/** Posterize step of the photo editor. */
public class PosterizeFilter extends Filter {
}
