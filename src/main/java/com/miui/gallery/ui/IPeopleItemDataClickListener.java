package com.miui.gallery.ui;

import android.view.View;

import com.miui.gallery.adapter.PeopleDataFactory;

/** A click on a person (or pet) of the people page, with the person's album data. */
public interface IPeopleItemDataClickListener {
    void onItemClick(View view, PeopleDataFactory.PeopleAlbum album, int viewType);
}
