package com.miui.gallery.model.dto;

/** One cover of the AI albums' grid cell: a medium of one of the AI albums (people, places, tags). */
public class AIAlbumCover extends BaseAlbumCover {
}
