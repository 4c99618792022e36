package com.miui.gallery.photoeditor.filters;

/** Red-eye removal step of the photo editor. */
public class RedEyeFilter extends Filter {
}
