package com.miui.gallery.photoeditor.filters;

/** Vignette step of the photo editor. */
public class VignetteFilter extends Filter {
}
