package com.miui.gallery.ui;

import android.view.View;

import com.miui.gallery.adapter.PeopleDataFactory;

/** A long press on a person (or pet) of the people page; albumType 1 for a person, 5 for a pet. */
public interface IPeopleItemDataLongClickListener {
    void onItemLongClick(View view, PeopleDataFactory.PeopleAlbum album, int albumType);
}
