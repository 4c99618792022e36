package com.miui.gallery.photoeditor.filters;

/** Documentary look step of the photo editor. */
public class DocumentaryFilter extends Filter {
}
