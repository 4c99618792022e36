package com.miui.gallery.photoeditor.filters;

/** Sharpen step of the photo editor. */
public class SharpenFilter extends Filter {
}
