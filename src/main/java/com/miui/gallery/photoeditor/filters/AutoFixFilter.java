package com.miui.gallery.photoeditor.filters;

/** Automatic fix of the photo's light and colour step of the photo editor. */
public class AutoFixFilter extends Filter {
}
