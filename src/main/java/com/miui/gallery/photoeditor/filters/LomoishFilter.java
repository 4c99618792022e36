package com.miui.gallery.photoeditor.filters;

/** Lomo look step of the photo editor. */
public class LomoishFilter extends Filter {
}
