package com.miui.gallery.photoeditor.filters;

/** Fisheye lens step of the photo editor. */
public class FisheyeFilter extends Filter {
}
