package com.miui.gallery.photoeditor.filters;

/** Colour temperature step of the photo editor. */
public class ColorTemperatureFilter extends Filter {
}
