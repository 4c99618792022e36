package com.miui.gallery.model.dto;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The covers of one grid cell of the album page that stands for several albums (the AI albums, the other albums),
 * in the order the cell shows them.
 */
public class CoverList<T> extends ArrayList<T> {
    public CoverList() {
    }

    public CoverList(Collection<? extends T> covers) {
        super(covers);
    }
}
