package com.miui.gallery.model.dto;

/** A list bean that stands for a source other than the one it was mapped from (the album that a grid cell opens). */
public interface ExtraSourceProvider<T> {
    T provider();
}
