package com.miui.gallery.photoeditor.filters;

/** Cross process look step of the photo editor. */
public class CrossProcessFilter extends Filter {
}
