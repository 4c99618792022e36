package com.miui.gallery.photoeditor.filters;

/** Doodle step of the photo editor. */
public class DoodleFilter extends Filter {
}
